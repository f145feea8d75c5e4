/*
 * Runs the extension end to end under Robolectric, with every input taken from a -D system
 * property. Each share is answered before the next one is sent, so nextRequest picks up that
 * share's own launch. The status events are printed only after both answers have been delivered. A
 * missing property stops the run with IllegalArgumentException at the point it is first read.
 */
package so.cuo.platform.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wechat.standin.WeChatApp;

/**
 * Does the AIR runtime's part on the command line (see README.md): starts the AIR app's activity
 * with WeChat's stand-in in place, loads the extension, registers, shares an image and a link
 * from the -D inputs, and prints what each call returned, each request as WeChat received it and
 * every status event. WeChat answers each share with ERR_OK to the played app's WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample
{

            /**
             * For example, running without -Dapp throws "missing -Dapp" before anything else
             * happens.
             */
            private static String input(String name)
            {
                        String value = System.getProperty(name);
                        if (value == null)
                        {
                                    throw new IllegalArgumentException("missing -D" + name);
                        }
                        return value;
            }

            @Test
            public void run() throws Exception
            {
                        String app = input("app");
                        WeChatApp.install();
                        AirRuntime runtime = new AirRuntime(Robolectric.buildActivity(Activity.class).setup().get());

                        // getAsBool throws NullPointerException if the function returned null,
                        // which fromBoolean does when it fails.
                        System.out.println("RegisterApp returned " + runtime.call("RegisterApp", input("appId")).getAsBool());
                        // Arguments go in the order ShareTest uses: image path or URL, title, then
                        // the scene as an Integer. A non-numeric -Dimage.scene throws
                        // NumberFormatException before the call is made.
                        System.out.println("SendImageMessage returned " + runtime.call("SendImageMessage", input("image"), input("image.title"), Integer.parseInt(input("image.scene"))).getAsBool());
                        // Answers the image share before the link share is sent, so the next
                        // nextRequest sees only the link's launch.
                        answer(app);
                        System.out.println("SendLinkMessage returned " + runtime.call("SendLinkMessage", input("link.thumb"), input("link.url"), input("link.title"), input("link.description"), Integer.parseInt(input("link.scene"))).getAsBool());
                        // The same app package is answered for both shares, so both reports reach
                        // the same entry activity.
                        answer(app);

                        // Printed last, so the events from both answers follow the output of all
                        // the calls.
                        for (String[] event : runtime.events)
                        {
                                    System.out.println("status event " + event[0] + ": " + event[1]);
                        }
            }

            private static void answer(String app) throws Exception
            {
                        // Polls for up to 10000 ms and returns null when no launch into WeChat
                        // arrives in that time.
                        SendMessageToWX.Req req = WeChatApp.nextRequest(10000);
                        if (req == null)
                        {
                                    System.out.println("WeChat received nothing");
                                    return;
                        }
                        // Anything other than a WXImageObject is cast to WXWebpageObject, which
                        // holds for the two shares sent here.
                        String object = req.message.mediaObject instanceof WXImageObject
                                    ? "image of " + ((WXImageObject) req.message.mediaObject).imageData.length + " bytes"
                                    : "web page " + ((WXWebpageObject) req.message.mediaObject).webpageUrl;
                        // Expects thumbData to hold an image. A null array throws here, and bytes
                        // that do not decode give a null Bitmap, which then fails on getWidth.
                        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
                        System.out.println("WeChat received type " + req.message.getType() + ", scene " + req.scene + ", title \"" + req.message.title + "\", description \""
                                    + req.message.description + "\", " + object + ", thumbnail " + thumb.getWidth() + "x" + thumb.getHeight());

                        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                        resp.errCode = BaseResp.ErrCode.ERR_OK;
                        // Copying the transaction ties the answer to its request, and the entry
                        // activity reports it back in the event's JSON.
                        resp.transaction = req.transaction;
                        // The entry activity runs synchronously, so its status event is recorded
                        // before the next share is sent.
                        WeChatApp.start(WeChatApp.intent(app, "WXEntryActivity", resp));
            }
}
