package com.peltevan.mpz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ForumServer;

/**
 * The way into the forum: a player the passport and the forum replacement know signs in through the
 * passport screen and taps the float button's community button, as a player does.
 */
public final class ForumHarness {

    public static final String APP_ID = "mpz1001";
    public static final String PASSWORD = "secret1";
    public static ForumServer server;
    public static String url;
    /** The accounts made here, by uid. */
    private static final Map<String, String> accounts = new HashMap<>();

    /** Starts the stand-ins (the forum replacement among them, once a sandbox). */
    public static void startServer() throws Exception {
        AppHarness.startServer();
        server = AppHarness.forum;
        url = AppHarness.forumUrl;
    }

    /** A passport account with the password PASSWORD; returns its uid, which the forum knows users by. */
    public static String account(String account) {
        String uid = AppHarness.passport.account(account, PASSWORD, "", "");
        accounts.put(uid, account);
        return uid;
    }

    /** Signs the account of uid in from the game's start and opens the forum from the float button. */
    public static Activity openForum(String uid) throws Exception {
        Activity game = AppHarness.signedIn(accounts.get(uid), PASSWORD);
        AppHarness.floatMenu(game, "gring").performClick();
        return AppHarness.next();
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
