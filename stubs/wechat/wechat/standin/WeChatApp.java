/*
 * Plays WeChat under Robolectric with nothing on screen. It answers only when a test or example
 * calls intent and start, and never on its own.
 */
package wechat.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Stand-in for the WeChat app (package com.tencent.mm), which is not here. Under Robolectric it
 * does WeChat's part through the real OpenSDK: it installs com.tencent.mm with WeChat's
 * certificate, receives the requests that the SDK launches into WeChat, and starts an app's
 * WeChat entry activity with an answer or a request built the way WeChat builds them.
 */
public final class WeChatApp
{

            public static final String PACKAGE = "com.tencent.mm";

            private WeChatApp()
            {
            }

            /**
             * Installs com.tencent.mm signed with the certificate that the SDK checks for.
             */
            public static void install() throws Exception
            {
                        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
                        field.setAccessible(true);
                        PackageInfo info = new PackageInfo();
                        info.packageName = PACKAGE;
                        info.signatures = new Signature[] {new Signature((String) field.get(null))};
                        info.applicationInfo = new ApplicationInfo();
                        info.applicationInfo.packageName = PACKAGE;
                        shadowOf(application().getPackageManager()).installPackage(info);
            }

            /**
             * The next share request that the SDK launched into WeChat, decoded from the launch
             * intent, or null when none comes within timeoutMillis.
             */
            public static SendMessageToWX.Req nextRequest(long timeoutMillis) throws InterruptedException
            {
                        long end = System.currentTimeMillis() + timeoutMillis;
                        do
                        {
                                    shadowOf(Looper.getMainLooper()).idle();
                                    Intent intent = shadowOf(application()).getNextStartedActivity();
                                    // Any launch into com.tencent.mm is decoded as a share
                                    // request, whatever its command type. Launches to other
                                    // packages are taken off the queue and dropped.
                                    if (intent != null && PACKAGE.equals(intent.getComponent().getPackageName()))
                                    {
                                                return new SendMessageToWX.Req(intent.getExtras());
                                    }
                                    Thread.sleep(10);
                        }
                        while (System.currentTimeMillis() < end);
                        return null;
            }

            /**
             * The intent with which WeChat answers appPackage's entry activity (WXEntryActivity or
             * WXPayEntryActivity).
             */
            public static Intent intent(String appPackage, String entry, BaseResp resp)
            {
                        Bundle bundle = new Bundle();
                        resp.toBundle(bundle);
                        return send(appPackage, entry, bundle);
            }

            /**
             * The intent with which WeChat sends a request to appPackage's entry activity.
             */
            public static Intent intent(String appPackage, String entry, BaseReq req)
            {
                        Bundle bundle = new Bundle();
                        req.toBundle(bundle);
                        return send(appPackage, entry, bundle);
            }

            /**
             * Starts the entry activity that the intent names, as Android does when WeChat sends it.
             */
            public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException
            {
                        Class<? extends Activity> entry = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                        return Robolectric.buildActivity(entry, intent).setup();
            }

            private static Intent send(String appPackage, String entry, Bundle bundle)
            {
                        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
                        MMessageActV2.Args args = new MMessageActV2.Args();
                        args.targetPkgName = appPackage;
                        args.targetClassName = appPackage + ".wxapi." + entry;
                        args.bundle = bundle;
                        MMessageActV2.send(application(), args);
                        shadowOf(Looper.getMainLooper()).idle();
                        return shadowOf(application()).getNextStartedActivity();
            }

            private static Application application()
            {
                        return RuntimeEnvironment.getApplication();
            }
}
