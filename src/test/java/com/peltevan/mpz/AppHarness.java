package com.peltevan.mpz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brataren.yeunitysdk.MainActivity;
import com.peltevan.mtsdk.FloatButton;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.model.MtConfig;
import com.unity3d.player.UnityPlayer;

import cn.peltevan.yesdk.YeSDK;
import cn.peltevan.yesdk.controllers.entity.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import standin.BillingServer;
import standin.ForumServer;
import standin.PassportServer;
import standin.PushServer;
import standin.YeSDKServer;

/**
 * Runs the app as Android would under Robolectric: the server stand-ins on loopback (started
 * before the Application, which asks the YeSDK server at onCreate), the launcher from the manifest,
 * and each activity that an intent resolves to through the manifest.
 */
public final class AppHarness {

    public static YeSDKServer server;
    public static String serverUrl;
    public static PassportServer passport;
    public static String passportUrl;
    public static ForumServer forum;
    public static String forumUrl;
    public static BillingServer billing;
    public static String billingUrl;

    /**
     * Starts the stand-ins (once a sandbox) and points the server settings at them. The settings are set on
     * each call: test classes in another Robolectric sandbox (another graphics mode) have their own
     * harness and stand-in, and the settings are the whole JVM's.
     */
    public static void startServer() throws Exception {
        if (server == null) {
            // Retrofit picks its platform once, by the VM's name: as on a device, its Call callbacks
            // then come on the main looper
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform");
            } finally {
                System.setProperty("java.vm.name", vm);
            }
            server = new YeSDKServer().product("sku1", "Gem pack", 6f);
            serverUrl = server.start(0);
            passport = new PassportServer().app("mpz1001", "mpz-mt-key").announcement("Welcome!|Have fun");
            passportUrl = passport.start(0);
            billing = new BillingServer(passport);
            billingUrl = billing.start(0);
            forum = new ForumServer(passport::uidOf);
            forumUrl = forum.start(0);
        }
        System.setProperty("yesdk.server", serverUrl);
        System.setProperty("yesdk.init.server", serverUrl);
        System.setProperty("mtsdk.passport.server", passportUrl);
        System.setProperty("mtsdk.billing.server", billingUrl);
        System.setProperty("gquan.server", forumUrl);
        System.setProperty("mtsdk.community.server", forumUrl.substring(0, forumUrl.length() - 1));
    }

    public static PushServer pushServer;

    /** Starts the push server stand-in and points the push client's setting push.server at it. */
    public static void startPushServer() throws Exception {
        if (pushServer != null) return;
        pushServer = new PushServer();
        System.setProperty("push.server", pushServer.start(0));
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the intent resolves to in the manifest. */
    public static Activity start(Intent intent) throws Exception {
        ResolveInfo resolved = app().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        controllers.put(activity, controller);
        // the app runs in one task, whose root is the launcher
        if (!Intent.ACTION_MAIN.equals(intent.getAction())) shadowOf(activity).setIsTaskRoot(false);
        return activity;
    }

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    /** The activity back in front, as when one that it started has finished. */
    public static void front(Activity activity) {
        controllers.get(activity).pause().resume();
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

    /**
     * The game's activity as a new run of the app has it: the account SDK's and YeSDK's sign-in
     * state starts over, as it does in a new process.
     */
    public static MainActivity game() throws Exception {
        MtConfig.isInit = false;
        MtConfig.isLogin = false;
        MtCore.isAuthLogin = false;
        MtCore.isRetrieve = false;
        YeSDK.getInstance().setUserInfo(new UserInfo());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the last run started is gone with it
        }
        return (MainActivity) start(new Intent("YeSDK.MAIN"));
    }

    /**
     * Runs the main looper until the condition holds, its clock going on as time passes and the
     * requests on other threads answering.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Steps of a test, which may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Takes the steps with a server setting (a system property) pointing at url, then points it back. */
    public static void withServer(String property, String url, Steps steps) throws Exception {
        String was = System.getProperty(property);
        System.setProperty(property, url);
        try {
            steps.run();
        } finally {
            System.setProperty(property, was);
        }
    }

    /** Lets the answers to the requests on their way arrive, as a player looks at a screen before tapping on. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 800;
        until(() -> System.currentTimeMillis() > end);
    }

    /** The next intent the app starts an activity with, once it does. */
    public static Intent nextIntent() throws Exception {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the next activity that the app starts, once it does. */
    public static Activity next() throws Exception {
        return start(nextIntent());
    }

    /** The first message sent to Unity from the given mark on that starts with the prefix, once one is. */
    public static String unity(int mark, String prefix) throws Exception {
        String[] found = new String[1];
        until(() -> {
            List<String> sent = UnityPlayer.getMessages();
            for (String message : sent.subList(mark, sent.size())) {
                if (message.startsWith(prefix)) found[0] = message;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    /** The view with this id name (as the code looks it up by name), once the screen shows it. */
    public static View view(Activity activity, String id) throws Exception {
        until(() -> activity.findViewById(id(id)) != null);
        return activity.findViewById(id(id));
    }

    /** The view with this id name in the newest dialog that shows one, once a dialog does. */
    public static View dialogView(String id) throws Exception {
        View[] found = new View[1];
        until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id(id)) != null) found[0] = dialog.findViewById(id(id));
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void click(Activity activity, String id) throws Exception {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, String id, String text) throws Exception {
        ((TextView) view(activity, id)).setText(text);
    }

    /**
     * The code the passport stand-in sent to a phone, once the screen has the passport's answer and
     * counts down to the next send, as a player gets the SMS.
     */
    public static String smsCode(Activity screen, String phone) throws Exception {
        String countDown = app().getString(app().getResources().getIdentifier("mtp_user_center_form_send_code_count_down", "string", app().getPackageName()));
        until(() -> text(screen, "but_send_code").startsWith(countDown));
        return passport.lastCode(phone);
    }

    public static String text(Activity activity, String id) throws Exception {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * The float button's sub-button that shows this picture (usercenter, gring, screenshot), once a
     * tap on the float button opens its row.
     */
    public static View floatMenu(Activity game, String picture) throws Exception {
        ViewGroup content = game.findViewById(android.R.id.content);
        View button = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatButton) button = content.getChildAt(i);
        }
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        return subButton(game, picture);
    }

    /** The shown sub-button of the float or camera button that shows this picture, once it shows. */
    public static View subButton(Activity game, String picture) throws Exception {
        ViewGroup content = game.findViewById(android.R.id.content);
        int drawable = app().getResources().getIdentifier(picture, "drawable", app().getPackageName());
        View[] found = new View[1];
        until(() -> {
            for (int i = 0; i < content.getChildCount(); i++) {
                View child = content.getChildAt(i);
                if (child instanceof ImageButton && child.getVisibility() == View.VISIBLE
                        && shadowOf(child.getBackground()).getCreatedFromResId() == drawable) found[0] = child;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The game started, the account SDK initialised and a player signed in with an account the
     * passport knows, through the passport screen as a player does it.
     */
    public static MainActivity signedIn(String account, String password) throws Exception {
        int mark = UnityPlayer.getMessages().size();
        if (MtConfig.isLogin) {
            // the player before signs out first, or the next start signs that one in again
            ((MainActivity) YeSDK.getInstance().getActivity()).YeSDKLogout();
            unity(mark, "logout");
        }
        MainActivity game = game();
        game.YeSDKInit();
        unity(mark, "init_success");
        game.YeSDKLogin();
        Activity passportScreen = next();
        click(passportScreen, "but_pass_login");
        type(passportScreen, "et_account", account);
        type(passportScreen, "et_pwd", password);
        click(passportScreen, "but_login");
        unity(mark, "login_success");
        return game;
    }
}
