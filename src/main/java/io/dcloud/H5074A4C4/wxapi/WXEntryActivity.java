/*
 * Receives WeChat callback intents and passes their results to the shared WeChatExtension.context.
 * On creation or on a new intent, the intent goes to context.wxapi.handleIntent, which calls back
 * onReq or onResp on this activity. Those methods turn the request or response into a status event
 * and then finish, so the activity never stays visible. The static context and its wxapi must be
 * set before WeChat calls back; otherwise the activity closes and the result is dropped.
 */
package io.dcloud.H5074A4C4.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

import so.cuo.platform.wechat.WeChatExtension;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{

            @Override
            public void onCreate(Bundle savedInstanceState)
            {
                        super.onCreate(savedInstanceState);
                        // The context test comes first so the wxapi read never runs on a null
                        // context; each failure case logs which piece was missing and closes,
                        // since nothing can parse the intent.
                        if (WeChatExtension.context != null && WeChatExtension.context.wxapi != null)
                                    WeChatExtension.context.wxapi.handleIntent(getIntent(), this);
                        else if (WeChatExtension.context == null)
                        {
                                    Log.d("wechat", "context null when create activity");
                                    finish();
                        }
                        else
                        {
                                    Log.d("wechat", "wxapi null when create activity");
                                    finish();
                        }
            }

            @Override
            protected void onNewIntent(Intent intent)
            {

                        super.onNewIntent(intent);
                        // Storing the new intent makes later getIntent calls return this delivery
                        // rather than the one that started the activity; unlike onCreate, a
                        // missing context or wxapi closes with no log line.
                        setIntent(intent);
                        if (WeChatExtension.context != null && WeChatExtension.context.wxapi != null)
                                    WeChatExtension.context.wxapi.handleIntent(intent, this);
                        else
                                    finish();
            }

            /**
             * Flattens a response into JSON: five common fields, then extra keys for a payment or
             * an authorization result. The two subtype checks cannot both match, so at most one
             * block adds keys. org.json's put drops a key whose value is null, so unset fields are
             * absent, while errorCode and type are ints and always present.
             */
            public String respToString(BaseResp resp) throws Exception
            {
                        JSONObject object = new JSONObject();
                        object.put("errorStr", resp.errStr);
                        object.put("errorCode", resp.errCode);
                        object.put("type", resp.getType());
                        object.put("openID", resp.openId);
                        object.put("transaction", resp.transaction);

                        if (resp instanceof PayResp)
                        {
                                    PayResp pResp = (PayResp) resp;
                                    object.put("extData", pResp.extData);
                                    object.put("prepayId", pResp.prepayId);
                                    object.put("returnKey", pResp.returnKey);
                        }

                        if (resp instanceof SendAuth.Resp)
                        {
                                    SendAuth.Resp aResp = (SendAuth.Resp) resp;
                                    object.put("country", aResp.country);
                                    object.put("code", aResp.code);
                                    object.put("state", aResp.state);
                                    object.put("url", aResp.url);
                                    object.put("lang", aResp.lang);
                        }
                        return object.toString();
            }

            @Override
            public void onReq(BaseReq req)
            {

                        // Only the request's toString text is forwarded; with no context the
                        // request is dropped, but the activity closes either way.
                        if (WeChatExtension.context != null)
                                    WeChatExtension.context.dispatchStatusEventAsync("WXBaseReq", req.toString());

                        finish();
            }

            @Override
            public void onResp(BaseResp resp)
            {

                        if (WeChatExtension.context != null)
                        {

                                    // If serialization throws, the trace is printed and no
                                    // onSendResult event is sent; finish below still runs.
                                    try
                                    {
                                                WeChatExtension.context.dispatchStatusEventAsync("onSendResult", respToString(resp));
                                    }
                                    catch (Exception e)
                                    {

                                                e.printStackTrace();
                                    }
                        }

                        finish();
            }
}
