package so.cuo.platform.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import wechat.standin.WeChatApp;

/**
 * Registers and shares through WeChatExtension, its context and functions, the real SDK and the
 * WeChat stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest
{

            private AirRuntime runtime;

            /**
             * The sent image must still decode to 600x300, while the thumbnail must be 150x150.
             * The thumbnail therefore does not keep the image's 2:1 shape.
             */
            private byte[] png;

            @Before
            public void registerWithWeChat() throws Exception
            {
                        WeChatApp.install();
                        runtime = new AirRuntime(Robolectric.buildActivity(Activity.class).setup().get());
                        assertTrue(runtime.call("RegisterApp", "wx0123456789").getAsBool());
                        Bitmap bmp = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
                        bmp.eraseColor(Color.BLUE);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality of 100 has no effect on the output.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                        png = out.toByteArray();
            }

            private String pngFile() throws Exception
            {
                        File file = File.createTempFile("share", ".png");
                        Files.write(file.toPath(), png);
                        // A plain filesystem path, which both share functions accept as their
                        // image source.
                        return file.getPath();
            }

            private static Bitmap decode(byte[] data)
            {
                        return BitmapFactory.decodeByteArray(data, 0, data.length);
            }

            private static void assertThumbnail(SendMessageToWX.Req req)
            {
                        // A missing or undecodable thumbData fails the test here with an exception
                        // rather than with an assertion message.
                        Bitmap thumb = decode(req.message.thumbData);
                        assertEquals(150, thumb.getWidth());
                        assertEquals(150, thumb.getHeight());
            }

            private void assertImageShared(String image) throws Exception
            {
                        // The call is asserted to return false even though the share goes through.
                        // Success is judged only from the request that nextRequest receives within
                        // ten seconds.
                        assertFalse(runtime.call("SendImageMessage", image, "Sunset", SendMessageToWX.Req.WXSceneTimeline).getAsBool());
                        SendMessageToWX.Req req = WeChatApp.nextRequest(10000);
                        assertNotNull(req);
                        Bitmap sent = decode(((WXImageObject) req.message.mediaObject).imageData);
                        assertEquals(600, sent.getWidth());
                        assertEquals(300, sent.getHeight());
                        assertEquals("Sunset", req.message.title);
                        // The single title argument fills both the title and the description.
                        assertEquals("Sunset", req.message.description);
                        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
                        assertThumbnail(req);
            }

            @Test
            public void registerFailsWithoutWeChat() throws Exception
            {
                        // Removing com.tencent.mm after the successful registration in setup makes
                        // a second registration return false.
                        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(WeChatApp.PACKAGE);
                        assertFalse(runtime.call("RegisterApp", "wx0123456789").getAsBool());
            }

            @Test
            public void sharesImageFromFile() throws Exception
            {
                        assertImageShared(pngFile());
            }

            @Test
            public void sharesImageFromUrl() throws Exception
            {
                        // Port 0 lets the system pick a free port, which is read back with
                        // getAddress below.
                        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                        server.createContext("/sunset.png", exchange ->
                        {
                                    // The declared length equals png.length, so the client reads
                                    // the whole body before the exchange closes.
                                    exchange.sendResponseHeaders(200, png.length);
                                    exchange.getResponseBody().write(png);
                                    exchange.close();
                        });
                        server.start();
                        try
                        {
                                    assertImageShared("http://127.0.0.1:" + server.getAddress().getPort() + "/sunset.png");
                        }
                        finally
                        {
                                    // stop(0) shuts the server down at once, and the finally block
                                    // makes this happen even when an assertion fails.
                                    server.stop(0);
                        }
            }

            @Test
            public void sendsNoImageThatDoesNotLoad() throws Exception
            {
                        // The return value is ignored; the test only requires that nothing is
                        // launched into WeChat within one second.
                        runtime.call("SendImageMessage", "/no/such/image.png", "Sunset", SendMessageToWX.Req.WXSceneSession);
                        assertNull(WeChatApp.nextRequest(1000));
            }

            @Test
            public void sharesLink() throws Exception
            {
                        // Arguments go in this order: thumbnail source, page URL, title,
                        // description, scene.
                        assertFalse(runtime.call("SendLinkMessage", pngFile(), "https://example.org/a", "Title", "About it", SendMessageToWX.Req.WXSceneSession).getAsBool());
                        SendMessageToWX.Req req = WeChatApp.nextRequest(10000);
                        assertNotNull(req);
                        assertEquals("https://example.org/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                        assertEquals("Title", req.message.title);
                        assertEquals("About it", req.message.description);
                        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
                        assertThumbnail(req);
            }

            @Test
            public void sendsNoLinkWithoutThumbnail() throws Exception
            {
                        // An unloadable thumbnail alone is enough to stop the link share, even
                        // though the URL and texts are valid.
                        runtime.call("SendLinkMessage", "/no/such/thumb.png", "https://example.org/a", "Title", "About it", SendMessageToWX.Req.WXSceneSession);
                        assertNull(WeChatApp.nextRequest(1000));
            }
}
