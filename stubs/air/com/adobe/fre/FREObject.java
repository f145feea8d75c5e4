package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREObject: it holds an ActionScript value, and a getAs... of the
 * wrong type throws FRETypeMismatchException.
 */
public class FREObject
{

            private final Object value;

            private FREObject(Object value)
            {
                        this.value = value;
            }

            /**
             * Never throws in this stub, unlike AIR, where newObject throws
             * FREWrongThreadException when called from a thread other than the runtime's.
             */
            public static FREObject newObject(boolean value) throws FREWrongThreadException
            {
                        return new FREObject(value);
            }

            public static FREObject newObject(int value) throws FREWrongThreadException
            {
                        return new FREObject(value);
            }

            public static FREObject newObject(String value) throws FREWrongThreadException
            {
                        return new FREObject(value);
            }

            public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
            {
                        return as(String.class);
            }

            public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
            {
                        return as(Integer.class);
            }

            public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
            {
                        return as(Boolean.class);
            }

            private <T> T as(Class<T> type) throws FRETypeMismatchException
            {
                        if (!type.isInstance(value))
                        {
                                    throw new FRETypeMismatchException();
                        }
                        return type.cast(value);
            }
}
