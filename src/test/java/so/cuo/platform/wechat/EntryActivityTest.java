/*
 * Plays WeChat's answers and requests into WXEntryActivity and WXPayEntryActivity for four app
 * packages. Each delivery must finish the activity and dispatch exactly one status event. For
 * answers, the event's level is JSON that carries the answer's fields back under fixed keys. The
 * tests also cover a second answer delivered to an activity that is already running, and silence
 * once the extension is disposed.
 */
package so.cuo.platform.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import wechat.standin.WeChatApp;

/**
 * WeChat answers the eight entry activities through the real SDK; each reports to the AIR app.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest
{

            /**
             * Each package needs its own entry activities under package.wxapi, because
             * WeChatApp.intent targets appPackage + ".wxapi." + entry. A package added here
             * without them fails when WeChatApp.start runs.
             */
            private static final String[] APPS = {"air.candyoyo.com.ClashPaws", "air.candyoyo.com.IamScout", "air.com.cxshine.property", "io.dcloud.H5074A4C4"};

            private static final String[] ENTRIES = {"WXEntryActivity", "WXPayEntryActivity"};

            private AirRuntime runtime;

            @Before
            public void registerWithWeChat() throws Exception
            {
                        WeChatApp.install();
                        // A new AirRuntime per test replaces WeChatExtension.context, so each
                        // test's events land in this runtime's list.
                        runtime = new AirRuntime(Robolectric.buildActivity(Activity.class).setup().get());
                        assertTrue(runtime.call("RegisterApp", "wx0123456789").getAsBool());
            }

            private JSONObject answer(String app, String entry, BaseResp resp) throws Exception
            {
                        // Cleared so that events from an earlier app or entry in the loop do not
                        // count toward the single event checked below.
                        runtime.events.clear();
                        // Fixed values let the JSON be compared field by field. ERR_OK is 0, which
                        // is checked below as errorCode 0.
                        resp.errCode = BaseResp.ErrCode.ERR_OK;
                        resp.transaction = "1700000000000";
                        resp.openId = "openid-1";
                        ActivityController<? extends Activity> controller = WeChatApp.start(WeChatApp.intent(app, entry, resp));
                        // The failure message names the app and entry, so a failure inside the
                        // loop shows which of the eight cases broke.
                        assertTrue(app + "." + entry, controller.get().isFinishing());
                        // Exactly one event is expected; a second one would mean the answer was
                        // reported twice.
                        assertEquals(app + "." + entry, 1, runtime.events.size());
                        // Every kind of answer, whether share, auth or pay, is reported under the
                        // code onSendResult.
                        assertEquals("onSendResult", runtime.events.get(0)[0]);
                        JSONObject json = new JSONObject(runtime.events.get(0)[1]);
                        assertEquals(0, json.getInt("errorCode"));
                        // type is whatever getType returns for the answer. For a PayResp that is
                        // COMMAND_PAY_BY_WX, as reportsPayResults also checks.
                        assertEquals(resp.getType(), json.getInt("type"));
                        assertEquals("1700000000000", json.getString("transaction"));
                        assertEquals("openid-1", json.getString("openID"));
                        return json;
            }

            @Test
            public void reportsShareResults() throws Exception
            {
                        // Eight cases, four apps times two entries, so both entries must report a
                        // share answer in the same way.
                        for (String app : APPS)
                                    for (String entry : ENTRIES)
                                                answer(app, entry, new SendMessageToWX.Resp());
            }

            @Test
            public void reportsAuthResults() throws Exception
            {
                        for (String app : APPS)
                        {
                                    // Auth answers are sent only to WXEntryActivity. The shared
                                    // checks in answer cover errorCode, type, transaction and
                                    // openID, and the auth-specific fields are checked here.
                                    SendAuth.Resp resp = new SendAuth.Resp();
                                    resp.code = "auth-code";
                                    resp.state = "state-1";
                                    resp.country = "CN";
                                    resp.lang = "zh_CN";
                                    resp.url = "wx0123456789://oauth";
                                    JSONObject json = answer(app, "WXEntryActivity", resp);
                                    assertEquals("auth-code", json.getString("code"));
                                    assertEquals("state-1", json.getString("state"));
                                    assertEquals("CN", json.getString("country"));
                                    assertEquals("zh_CN", json.getString("lang"));
                                    assertEquals("wx0123456789://oauth", json.getString("url"));
                        }
            }

            @Test
            public void reportsPayResults() throws Exception
            {
                        for (String app : APPS)
                        {
                                    // Pay answers go to WXPayEntryActivity, and the pay-specific
                                    // fields come back under the same names as the PayResp fields.
                                    PayResp resp = new PayResp();
                                    resp.prepayId = "prepay-1";
                                    resp.extData = "order-7";
                                    resp.returnKey = "key-1";
                                    JSONObject json = answer(app, "WXPayEntryActivity", resp);
                                    assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, json.getInt("type"));
                                    assertEquals("prepay-1", json.getString("prepayId"));
                                    assertEquals("order-7", json.getString("extData"));
                                    assertEquals("key-1", json.getString("returnKey"));
                        }
            }

            @Test
            public void reportsRequestsFromWeChat() throws Exception
            {
                        for (String app : APPS)
                                    for (String entry : ENTRIES)
                                    {
                                                runtime.events.clear();
                                                // A request from WeChat, rather than an answer, is
                                                // reported under the code WXBaseReq; its level is
                                                // not checked here.
                                                ActivityController<? extends Activity> controller = WeChatApp.start(WeChatApp.intent(app, entry, new GetMessageFromWX.Req()));
                                                assertTrue(controller.get().isFinishing());
                                                assertEquals(1, runtime.events.size());
                                                assertEquals("WXBaseReq", runtime.events.get(0)[0]);
                                    }
            }

            @Test
            public void reportsAnswerToRunningActivity() throws Exception
            {
                        for (String app : APPS)
                                    for (String entry : ENTRIES)
                                    {
                                                // start creates and runs the activity with the first
                                                // answer.
                                                ActivityController<? extends Activity> controller = WeChatApp.start(WeChatApp.intent(app, entry, new SendMessageToWX.Resp()));
                                                // newIntent delivers a second answer to the same
                                                // running instance, which must report it as well,
                                                // giving 2 events for each app and entry.
                                                controller.newIntent(WeChatApp.intent(app, entry, new SendMessageToWX.Resp()));
                                                assertEquals(app + "." + entry, 2, runtime.events.size());
                                                // Cleared at the end of each pass, because nothing
                                                // clears the list at the start of the next one.
                                                runtime.events.clear();
                                    }
            }

            @Test
            public void reportsNothingWithoutExtensionContext() throws Exception
            {
                        // Sets WeChatExtension.context to null. This runtime's context stays
                        // attached to its listener, so any report that still reached it would show
                        // up in events.
                        runtime.extension.dispose();
                        for (String app : APPS)
                                    for (String entry : ENTRIES)
                                    {
                                                ActivityController<? extends Activity> controller = WeChatApp.start(WeChatApp.intent(app, entry, new SendMessageToWX.Resp()));
                                                controller.newIntent(WeChatApp.intent(app, entry, new SendMessageToWX.Resp()));
                                                // The activities must still finish even with no
                                                // context to report to.
                                                assertTrue(controller.get().isFinishing());
                                    }
                        // Checked once, after all sixteen deliveries: eight starts and eight
                        // newIntents.
                        assertEquals(0, runtime.events.size());
            }
}
