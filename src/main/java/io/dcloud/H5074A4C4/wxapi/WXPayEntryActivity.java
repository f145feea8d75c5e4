/*
 * Relays WeChat callback intents with the same logic as WXEntryActivity. handleIntent on the
 * shared WeChatExtension.context.wxapi parses each intent and calls onReq or onResp here. Those
 * methods send a status event to the context and always finish the activity. If the static context
 * or its wxapi is unset, the activity closes without handling the intent, so the result never
 * reaches the caller.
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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{

            @Override
            public void onCreate(Bundle savedInstanceState)
            {
                        super.onCreate(savedInstanceState);

                        // The null check on context short-circuits before wxapi is read; each
                        // missing piece gets its own log message, and the activity closes because
                        // no parser exists for the intent.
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
                        // Calling setIntent keeps getIntent in step with this newest delivery
                        // instead of the launching intent; a missing context or wxapi here
                        // finishes silently, without logging.
                        setIntent(intent);
                        if (WeChatExtension.context != null && WeChatExtension.context.wxapi != null)
                                    WeChatExtension.context.wxapi.handleIntent(intent, this);
                        else
                                    finish();
            }

            /**
             * Builds a JSON string holding the fields every response shares, plus payment-only or
             * auth-only fields when the response is of that subtype; at most one of those blocks
             * applies. Keys put with a null value are left out by org.json, so a payment result
             * with no extData simply lacks that key. errorCode and type are ints and are always
             * present.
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

                        // The request is forwarded only as its toString text under the code
                        // WXBaseReq, and the activity finishes whether or not a context exists.
                        if (WeChatExtension.context != null)
                                    WeChatExtension.context.dispatchStatusEventAsync("WXBaseReq", req.toString());

                        finish();
            }

            @Override
            public void onResp(BaseResp resp)
            {

                        if (WeChatExtension.context != null)
                        {

                                    // A serialization failure is printed and suppresses the
                                    // onSendResult event, but the activity still finishes
                                    // afterwards.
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
