package com.peltevan.mpz;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brataren.yeunitysdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The program's start (see README): the app under Robolectric, from the manifest's launcher through
 * the splash to MainActivity, with a few lines playing the game's part. It prints each message sent
 * to Unity and saves the screens as target/screen-main.png, screen-passport.png, screen-share.png
 * and screen-pay.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServer();
    }

    @Test
    public void run() throws Exception {
        Activity main = AppHarness.start(AppHarness.launch());
        System.out.println("Started " + main.getClass().getName() + "; init: " + cn.peltevan.yesdk.YeSDK.getInstance().getInitInfo());
        save(main.getWindow().getDecorView(), "target/screen-main.png");
        MainActivity game = (MainActivity) main;
        game.YeSDKInit();
        AppHarness.unity(0, "init_");
        game.YeSDKLogin();
        Activity passport = AppHarness.next();
        save(passport.getWindow().getDecorView(), "target/screen-passport.png");
        // a player signs in with an account the passport knows
        AppHarness.passport.account("player1", "secret1", "13800138000", "player1@mail.example");
        AppHarness.click(passport, "but_pass_login");
        AppHarness.type(passport, "et_account", "player1");
        AppHarness.type(passport, "et_pwd", "secret1");
        AppHarness.click(passport, "but_login");
        AppHarness.unity(0, "login_");
        // the player captures the game with the float button's camera: the share screen, with the picture
        AppHarness.floatMenu(game, "screenshot").performClick();
        AppHarness.subButton(game, "camera").performClick();
        DialogFragment[] share = new DialogFragment[1];
        AppHarness.until(() -> (share[0] = (DialogFragment) game.getFragmentManager().findFragmentByTag("createPost")) != null
                && share[0].getView() != null && share[0].getView().findViewById(id(main, "closeImageButton")).isShown());
        save(share[0].getDialog().getWindow().getDecorView(), "target/screen-share.png");
        share[0].getView().findViewById(id(main, "but_back")).performClick();
        game.YeSDKPay("sku1+order-1+" + AppHarness.serverUrl + "notify");
        Activity pay = AppHarness.next();
        View channels = AppHarness.view(pay, "ll_channel_list");
        AppHarness.until(() -> channels.findViewById(1) != null);
        save(pay.getWindow().getDecorView(), "target/screen-pay.png");
        // the player pays through the first channel, whose SDK stand-in pays nothing, and closes the screen
        int toasts = ShadowToast.shownToastCount();
        channels.findViewById(1).performClick();
        AppHarness.until(() -> ShadowToast.shownToastCount() > toasts);
        System.out.println("The pay screen says: " + ShadowToast.getTextOfLatestToast());
        AppHarness.click(pay, "but_close");
        AppHarness.unity(0, "pay_");
        game.YeSDKExit();
        System.out.println("Messages sent to Unity: " + UnityPlayer.getMessages());
        System.out.println("Main activity finishing after exit: " + main.isFinishing());
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + path);
    }
}
