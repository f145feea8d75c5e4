/*
 * Turns the runtime's untyped call into a typed doCall that each function overrides. It also gives
 * the functions argument readers and a Boolean result maker. These helpers never throw: an index
 * past the end, a null element or a value of the wrong type prints a stack trace and yields a
 * default instead.
 */
package so.cuo.platform.wechat.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import so.cuo.platform.wechat.WeChatContext;

/**
 * Base of the extension's functions. The runtime's call is handed to doCall with the context as a
 * WeChatContext. The helpers read the ActionScript arguments and make the return value; when a
 * value cannot be read or made, they print the error and return null (0 from getInt).
 */
public abstract class WeChatFun implements FREFunction
{

            @Override
            public FREObject call(FREContext ctx, FREObject[] args)
            {
                        // The cast assumes the runtime hands back the context whose getFunctions
                        // supplied this function. Any other context throws ClassCastException.
                        return doCall((WeChatContext) ctx, args);
            }

            protected FREObject doCall(WeChatContext ctx, FREObject[] ps)
            {
                        // A subclass that does not override doCall returns null to the runtime.
                        return null;
            }

            protected String getString(FREObject[] ps, int index)
            {
                        try
                        {
                                    // Catching Exception covers an out-of-range index, a null
                                    // element and a type mismatch. For example, getString on an
                                    // element made from the int 5 throws FRETypeMismatchException
                                    // and returns null.
                                    return ps[index].getAsString();
                        }
                        catch (Exception e)
                        {
                                    e.printStackTrace();
                                    return null;
                        }
            }

            protected int getInt(FREObject[] ps, int index)
            {
                        try
                        {
                                    // Returns 0 on any failure, so a caller cannot tell a failed
                                    // read from a real 0.
                                    return ps[index].getAsInt();
                        }
                        catch (Exception e)
                        {
                                    e.printStackTrace();
                                    return 0;
                        }
            }

            protected FREObject fromBoolean(boolean value)
            {
                        try
                        {
                                    // On failure the null returned here goes to the runtime as the
                                    // function's result.
                                    return FREObject.newObject(value);
                        }
                        catch (Exception e)
                        {
                                    e.printStackTrace();
                                    return null;
                        }
            }
}
