package com.peltevan.mpz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;



import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.YeSDKServer;

/**
 * Runs the app as Android would under Robolectric: the YeSDK server stand-in on loopback (started
 * before the Application, which asks it at onCreate), the launcher from the manifest, and each
 * activity that an intent resolves to through the manifest.
 */
public final class AppHarness {

    public static YeSDKServer server;
    public static String serverUrl;

    /**
     * Starts the YeSDK stand-in and points both YeSDK server settings at it. The settings are set on
     * each call: test classes in another Robolectric sandbox (another graphics mode) have their own
     * harness and stand-in, and the settings are the whole JVM's.
     */
    public static void startServer() throws Exception {
        if (server == null) {
            server = new YeSDKServer().product("sku1", "Gem pack", 6f);
            serverUrl = server.start(0);
        }
        System.setProperty("yesdk.server", serverUrl);
        System.setProperty("yesdk.init.server", serverUrl);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the intent resolves to in the manifest. */
    public static Activity start(Intent intent) throws Exception {
        ResolveInfo resolved = app().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the launcher and waits for the intent it hands over with (the splash shows its frames first). */
    public static Intent launch() throws Exception {
        Activity splash = start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        for (int waited = 0; waited < 10000; waited += 100) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        throw new AssertionError("the splash handed over to nothing");
    }
}
