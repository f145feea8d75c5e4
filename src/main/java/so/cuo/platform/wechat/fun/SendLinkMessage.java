/*
 * Shares a web link with a thumbnail to WeChat. doCall maps five arguments onto sendLink, which
 * runs the work on a new thread. That thread builds the page message, loads the thumbnail from a
 * URL or file, and sends the request. A thumbnail is required: if it cannot be decoded, the link
 * is not sent at all, and doCall's return value does not reflect this. Any response comes back
 * through the entry activities' onResp.
 */
package so.cuo.platform.wechat.fun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.adobe.fre.FREObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.InputStream;
import java.net.URL;

import so.cuo.platform.wechat.WeChatContext;

public class SendLinkMessage extends WeChatFun
{

            @Override
            protected FREObject doCall(WeChatContext ctx, FREObject[] ps)
            {

                        super.doCall(ctx, ps);

                        String thumbPath = getString(ps, 0);
                        String targetURL = getString(ps, 1);
                        String title = getString(ps, 2);
                        String des = getString(ps, 3);
                        // Argument order is thumbnail, target URL, title, description and scene;
                        // sendLink takes the link first and the thumbnail fifth, so the calls must
                        // keep this mapping.
                        int scene = getInt(ps, 4);

                        boolean success = sendLink(ctx.wxapi, targetURL, title, des, thumbPath, scene);

                        return fromBoolean(success);
            }

            private boolean sendLink(final IWXAPI api, final String link, final String title, final String describe, final String thumbURL, final int scene)
            {

                        new Thread()
                        {

                                    public void run()
                                    {

                                                WXWebpageObject webpage = new WXWebpageObject();
                                                webpage.webpageUrl = link;

                                                // The page object is attached when the message is
                                                // created; title and description are filled in
                                                // afterwards and remain independent of the
                                                // thumbnail.
                                                WXMediaMessage msg = new WXMediaMessage(webpage);

                                                msg.title = title;
                                                msg.description = describe;

                                                Bitmap bmp;

                                                // The lowercased copy is used only for the scheme
                                                // test; the original thumbURL is opened, so
                                                // case-sensitive paths in the URL are preserved.
                                                String lowerThumbURL = thumbURL.toLowerCase();

                                                System.out.println("icon path3333333333 " + lowerThumbURL);

                                                if (lowerThumbURL.startsWith("http"))
                                                {
                                                            try (InputStream in = new URL(thumbURL).openStream())
                                                            {
                                                                        bmp = BitmapFactory.decodeStream(in);
                                                            }
                                                            catch (Exception e)
                                                            {
                                                                        e.printStackTrace();
                                                                        // On a network or stream error, the same string is
                                                                        // retried as a local file; for an http address this
                                                                        // yields null, which skips sending below.
                                                                        bmp = BitmapFactory.decodeFile(thumbURL);
                                                            }
                                                }

                                                else
                                                {

                                                            bmp = BitmapFactory.decodeFile(thumbURL);
                                                }

                                                System.out.println("icon------------- data: " + bmp);

                                                // A null bitmap means neither source decoded, so the
                                                // whole share is abandoned rather than sent without
                                                // a thumbnail.
                                                if (bmp != null)
                                                {
                                                            // The thumbnail is scaled to exactly 150 by 150, so
                                                            // a 300 by 100 icon is stretched vertically
                                                            // threefold and halved horizontally.
                                                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                                            msg.setThumbImage(thumbBmp);
                                                            bmp.recycle();

                                                            thumbBmp.recycle();

                                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                            // The millisecond time is sent as the transaction,
                                                            // so the JSON reported by the entry activities can
                                                            // be matched to this send.
                                                            req.transaction = String.valueOf(System.currentTimeMillis());
                                                            req.message = msg;
                                                            req.scene = scene;

                                                            api.sendReq(req);
                                                }
                                    }
                        }.start();

                        // The link is sent on a background thread, so no result is known yet.
                        return false;
            }
}
