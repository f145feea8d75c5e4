/*
 * Shares a picture to WeChat for the caller. doCall reads a path or URL, a title and a scene from
 * the arguments, and starts sendImage. sendImage loads the bitmap and sends the request on a new
 * thread, so doCall returns before the share is attempted. If the image cannot be decoded, nothing
 * is sent and no failure is reported. The outcome arrives later through the entry activities'
 * onResp.
 */
package so.cuo.platform.wechat.fun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.adobe.fre.FREObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.InputStream;
import java.net.URL;

import so.cuo.platform.wechat.WeChatContext;

public class SendImageMessage extends WeChatFun
{

            @Override
            protected FREObject doCall(WeChatContext ctx, FREObject[] ps)
            {

                        super.doCall(ctx, ps);

                        String imagePath = getString(ps, 0);
                        String title = getString(ps, 1);
                        // Argument 0 is the image location, argument 1 the title and argument 2
                        // the scene; the title is also passed as the description.
                        int scene = getInt(ps, 2);

                        boolean success = sendImage(ctx.wxapi, imagePath, title, title, scene);

                        return fromBoolean(success);
            }

            private boolean sendImage(final IWXAPI api, final String url, final String title, final String describe, final int scene)
            {

                        new Thread()
                        {
                                    public void run()
                                    {

                                                Bitmap bmp;

                                                if (url.toLowerCase().startsWith("http"))
                                                {

                                                            try (InputStream in = new URL(url).openStream())
                                                            {
                                                                        bmp = BitmapFactory.decodeStream(in);
                                                            }
                                                            catch (Exception e)
                                                            {
                                                                        // If opening or reading the URL fails, the same
                                                                        // string is tried as a file path; for a real URL
                                                                        // this decode gives null, so no request is sent.
                                                                        bmp = BitmapFactory.decodeFile(url);
                                                            }
                                                }
                                                else
                                                {

                                                            bmp = BitmapFactory.decodeFile(url);
                                                }

                                                WXMediaMessage msg = new WXMediaMessage();
                                                msg.mediaObject = new WXImageObject(bmp);
                                                msg.title = title;
                                                msg.description = describe;

                                                if (bmp != null)
                                                {
                                                            // The thumbnail is forced to 150 by 150 with
                                                            // filtering, ignoring aspect ratio; for example, a
                                                            // 600 by 300 image is squashed to a square.
                                                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                                            msg.setThumbImage(thumbBmp);
                                                            bmp.recycle();

                                                            thumbBmp.recycle();

                                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                            // WeChat echoes this value in the response's
                                                            // transaction field, which the entry activities
                                                            // report as "transaction" in the onSendResult JSON.
                                                            req.transaction = String.valueOf(System.currentTimeMillis());
                                                            req.message = msg;
                                                            req.scene = scene;

                                                            api.sendReq(req);
                                                }
                                    }
                        }.start();

                        // The image is loaded and sent on a background thread, so no result is known yet.
                        return false;
            }
}
