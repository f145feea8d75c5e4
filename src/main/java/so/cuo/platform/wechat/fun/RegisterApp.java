/*
 * Builds the WeChat API for the AIR app's activity with the app id from argument 0. It stores the
 * API in the context before registering and returns the registration result as a Boolean
 * FREObject.
 */
package so.cuo.platform.wechat.fun;

import com.adobe.fre.FREObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import so.cuo.platform.wechat.WeChatContext;

/**
 * Registers the app with WeChat. The argument is the WeChat app id. The API it creates is kept in
 * the context's wxapi, which the share functions and the entry activities use.
 */
public class RegisterApp extends WeChatFun
{

            @Override
            protected FREObject doCall(WeChatContext ctx, FREObject[] ps)
            {

                        super.doCall(ctx, ps);

                        // A missing or non-string argument gives null here, because getString
                        // returns null on any failure.
                        String appId = getString(ps, 0);

                        ctx.wxapi = WXAPIFactory.createWXAPI(ctx.getActivity(), appId);

                        // Gives false when com.tencent.mm is not installed, as
                        // ShareTest.registerFailsWithoutWeChat shows.
                        return fromBoolean(ctx.wxapi.registerApp(appId));
            }
}
