/*
 * Receives WeChat SDK callbacks and relays them to the app through the static
 * WeChatExtension.context. onCreate and onNewIntent give the current intent to
 * context.wxapi.handleIntent with this activity as handler, and the SDK then calls onReq or
 * onResp. onResp turns the response into JSON with respToString and dispatches it as
 * "onSendResult". onReq dispatches the request text as "WXBaseReq". Each callback then finishes
 * the activity.
 */
package air.candyoyo.com.ClashPaws.wxapi;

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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // handleIntent calls back into onReq or onResp. When context or wxapi is null, the intent
        // is only logged and the activity finishes.
        if(WeChatExtension.context != null && WeChatExtension.context.wxapi != null){
            WeChatExtension.context.wxapi.handleIntent(getIntent(), this);
        } else if(WeChatExtension.context == null){
            Log.d("wechat", "context null when create activity");
            finish();
        } else {
            Log.d("wechat", "wxapi null when create activity");
            finish();
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent runs before handling so that getIntent later returns this intent and not the
        // launching one. A null context or wxapi ends the activity here with no log line.
        setIntent(intent);
        if(WeChatExtension.context != null && WeChatExtension.context.wxapi != null){
            WeChatExtension.context.wxapi.handleIntent(intent, this);
        } else {
            finish();
        }
    }

    /**
     * Starts from the base BaseResp fields, then appends PayResp fields or SendAuth.Resp fields
     * when the runtime type matches. org.json drops a key whose value is null, so a PayResp with a
     * null prepayId, for example, has no prepayId key. errorCode and type are ints and always
     * appear.
     */
    public String respToString(BaseResp resp) throws Exception {
        JSONObject object = new JSONObject();
        object.put("errorStr", resp.errStr);
        object.put("errorCode", resp.errCode);
        object.put("type", resp.getType());
        object.put("openID", resp.openId);
        object.put("transaction", resp.transaction);

        if(resp instanceof PayResp){
            PayResp pResp = (PayResp)resp;
            object.put("extData", pResp.extData);
            object.put("prepayId", pResp.prepayId);
            object.put("returnKey", pResp.returnKey);
        }

        if(resp instanceof SendAuth.Resp) {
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
    public void onReq(BaseReq baseReq) {

        // The request is forwarded only as its toString text. The activity finishes whether or not
        // the context exists.
        if(WeChatExtension.context != null) {
            WeChatExtension.context.dispatchStatusEventAsync("WXBaseReq", baseReq.toString());
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (WeChatExtension.context != null) {
            // A JSON failure in respToString is only printed, so that response produces no event,
            // yet the activity still finishes.
            try {
                WeChatExtension.context.dispatchStatusEventAsync("onSendResult", respToString(baseResp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
