/*
 * Creates the context when the runtime asks and publishes it in a static field. Each createContext
 * replaces the published context, and dispose sets the field to null.
 */
package so.cuo.platform.wechat;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension that the AIR runtime loads. The context it creates is published in the static
 * field context, where the WeChat entry activities find it.
 */
public class WeChatExtension implements FREExtension
{

            /**
             * Holds only the latest context. It is null before createContext and after dispose,
             * and with no context the entry activities report nothing, as EntryActivityTest
             * checks.
             */
            public static WeChatContext context;

            @Override
            public void initialize()
            {
            }

            @Override
            public FREContext createContext(String contextType)
            {
                        context = new WeChatContext();
                        return context;
            }

            @Override
            public void dispose()
            {
                        context = null;
            }
}
