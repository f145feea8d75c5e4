/*
 * Holds the one WeChat API object shared by the functions and hands the runtime a fresh
 * name-to-function table. RegisterApp replaces wxapi on each call, and dispose detaches it and
 * clears it to null.
 */
package so.cuo.platform.wechat;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

import so.cuo.platform.wechat.fun.RegisterApp;
import so.cuo.platform.wechat.fun.SendImageMessage;
import so.cuo.platform.wechat.fun.SendLinkMessage;

/**
 * The extension's context. It holds the WeChat API that RegisterApp creates and maps each
 * function's name to the function that ActionScript calls by it.
 */
public class WeChatContext extends FREContext
{

            /**
             * Null until RegisterApp runs, replaced by each later RegisterApp call, and null again
             * after dispose.
             */
            public IWXAPI wxapi;

            @Override
            public Map<String, FREFunction> getFunctions()
            {
                        // Each call builds a new map with new function objects. The keys must
                        // match the names callers pass, as AirRuntime.call does, or the lookup
                        // finds nothing.
                        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
                        functions.put("RegisterApp", new RegisterApp());
                        functions.put("SendImageMessage", new SendImageMessage());
                        functions.put("SendLinkMessage", new SendLinkMessage());
                        return functions;
            }

            @Override
            public void dispose()
            {
                        // The null check lets dispose run before any RegisterApp, or twice,
                        // without error.
                        if (wxapi != null)
                        {
                                    wxapi.detach();
                                    wxapi = null;
                        }
            }
}
