/*
 * Plays the AIR runtime in tests. The constructor runs initialize and createContext, attaches the
 * context to the given activity with a listener that records events, and fetches the function
 * table once. call then wraps each Integer or String argument as an FREObject and invokes the
 * named function with that same context.
 */
package so.cuo.platform.wechat;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Does the AIR runtime's part for the tests and the example: loads the extension, calls its
 * functions by name with arguments made into FREObjects, and keeps each status event that the
 * context dispatches as {code, level}.
 */
public class AirRuntime
{

            /**
             * Entries are {code, level} pairs in the order they were dispatched. Tests clear the
             * list between checks.
             */
            public final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());

            public final FREExtension extension = new WeChatExtension();

            private final FREContext context;

            private final Map<String, FREFunction> functions;

            public AirRuntime(Activity activity)
            {
                        // As on a device, a file or stream that holds no image decodes to null.
                        ShadowBitmapFactory.setAllowInvalidImageData(false);
                        extension.initialize();
                        // createContext also replaces WeChatExtension.context, so the entry
                        // activities report into this runtime's listener.
                        context = extension.createContext(null);
                        // Without attach, getActivity would return null and no events would be
                        // recorded.
                        context.attach(activity, (code, level) -> events.add(new String[] {code, level}));
                        functions = context.getFunctions();
            }

            public FREObject call(String name, Object... args) throws Exception
            {
                        FREObject[] ps = new FREObject[args.length];
                        for (int i = 0; i < args.length; i++)
                        {
                                    // Anything that is not an Integer is cast to String. A Long
                                    // throws ClassCastException here, while a null becomes an
                                    // FREObject that getString later reads as null.
                                    ps[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
                        }
                        // An unknown name throws NullPointerException, because the map lookup
                        // returns null.
                        return functions.get(name).call(context, ps);
            }
}
