package com.peltevan.mpz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import cn.peltevan.gulu.gquan.GquanConfig;
import cn.peltevan.gulu.gquan.GquanLibrary;

import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ForumServer;

/**
 * The way into the forum: the forum replacement on loopback, and the forum opened from the game's
 * MainActivity as the account SDK opens it for a signed-in user (MtCore.jump2GRing, gAuth, getGRing).
 * Until the float button's community button is in, openForum stands for it.
 */
public final class ForumHarness {

    public static final String APP_ID = "1001";
    public static ForumServer server;
    public static String url;
    /** Passport session keys and their uids: the passport's part of the sign-in. */
    public static final Map<String, String> sessions = new HashMap<>();

    /** Starts the YeSDK and forum stand-ins (once a sandbox) and points the forum's and the community's settings at the latter. */
    public static void startServer() throws Exception {
        AppHarness.startServer();
        if (server == null) {
            server = new ForumServer(sessions::get);
            url = server.start(0);
        }
        System.setProperty("gquan.server", url);
        System.setProperty("mtsdk.community.server", url.substring(0, url.length() - 1));
    }

    /** Opens the forum for a signed-in user as MtCore does, and returns the activity it started. */
    public static Activity openForum(String uid) throws Exception {
        startServer();
        final Activity game = AppHarness.start(new Intent("YeSDK.MAIN"));
        sessions.put("lk-" + uid, uid);
        GquanLibrary.init(game.getApplication(), GquanConfig.Builder().setUaHeaderPlatform("SDK").setUaHeaderExtra(APP_ID));
        GquanLibrary.clearUserInfo();
        GquanLibrary.auth(APP_ID, "lk-" + uid, forumId -> {
            GquanLibrary.getConfig().setForumId(forumId);
            GquanLibrary.startGquanActivity(game);
            return null;
        }, () -> null);
        return next(game);
    }

    /** Starts the activity the given one asked for last, as Android would. */
    public static Activity next(Activity from) throws Exception {
        return AppHarness.start(waitFor(() -> shadowOf(from).getNextStartedActivity()));
    }

    /** Runs the main looper until the condition gives a value other than null or false. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int waited = 0; waited < 10000; waited += 20) {
            ShadowLooper.idleMainLooper();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("waited in vain");
    }

    /** The view with that id in the newest window that has one (popups and dialogs included). */
    public static <V extends View> V find(int id) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View view = WindowManagerGlobal.getInstance().getRootView(names[i]).findViewById(id);
            if (view != null && view.isShown()) return (V) view;
        }
        return null;
    }
}
