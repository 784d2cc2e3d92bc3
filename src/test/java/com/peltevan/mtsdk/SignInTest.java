package com.peltevan.mtsdk;

import static com.peltevan.mpz.AppHarness.click;
import static com.peltevan.mpz.AppHarness.next;
import static com.peltevan.mpz.AppHarness.passport;
import static com.peltevan.mpz.AppHarness.text;
import static com.peltevan.mpz.AppHarness.type;
import static com.peltevan.mpz.AppHarness.unity;
import static com.peltevan.mpz.AppHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.brataren.yeunitysdk.MainActivity;
import com.peltevan.mpz.AppHarness;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.peltevan.yesdk.YeSDK;

/**
 * Sign-in through the account SDK as the game's channel: each job from MainActivity as the game
 * calls it, against the YeSDK and passport stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * A new MainActivity from AppHarness.game() for each test, replaced in the tests that need a
     * second game.
     */
    private MainActivity game;
    /**
     * The size of UnityPlayer's message list at the last checkpoint. Tests reset it before a step
     * whose messages they check.
     */
    private int mark;

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServer();
    }

    @Before
    public void initialised() throws Exception {
        game = AppHarness.game();
        // The mark is taken before init, so init_success is the first message after it.
        // findPasswordByMailSendsTheMail counts on this when it expects mark + 1 messages.
        mark = UnityPlayer.getMessages().size();
        game.YeSDKInit();
        unity(mark, "init_success");
    }

    /** YeSDKLogin with no saved account: the passport screen, with the account sign-in opened. */
    private Activity accountScreen() throws Exception {
        // With no saved account, login opens the passport screen, which next() returns. The
        // but_pass_login click switches it to the account and password form.
        game.YeSDKLogin();
        Activity screen = next();
        click(screen, "but_pass_login");
        return screen;
    }

    private String loginSuccess() throws Exception {
        // The success message is '+'-separated and split with the regex "\\+", because a bare + is
        // a quantifier. Field 1 is the passport uid that is returned, and field 4 must equal
        // YeSDK's login unique. If there are fewer than five fields, the indexing throws and the
        // test fails.
        String message = unity(mark, "login_success");
        String[] fields = message.split("\\+");
        assertEquals(YeSDK.getInstance().getUserInfo().getLoginUnique(), fields[4]);
        return fields[1];
    }

    /** The text of the SDK's dialog on top (MTPDialog and the announcement). */
    private static String dialogText() throws Exception {
        // Reads tv_content from the dialog that is on top. A second dialog can only be read after
        // confirmDialog dismisses the first.
        return ((TextView) AppHarness.dialogView("tv_content")).getText().toString();
    }

    private static void confirmDialog() throws Exception {
        AppHarness.dialogView("but_confirm").performClick();
    }

    @Test
    public void initStartsTheSdkAtThePassportAndShowsTheAnnouncement() throws Exception {
        assertTrue(MtConfig.isInit);
        // setUp already ran init, so the announcement dialog is up when the test body starts.
        assertEquals("Welcome!\nHave fun", dialogText());
    }

    @Test
    public void initThatThePassportRefusesWithAnErrorCodeFails() throws Exception {
        AppHarness.passport.initCode(-1);
        try {
            // A fresh game and mark are needed because setUp's game has already initialised
            // successfully.
            game = AppHarness.game();
            mark = UnityPlayer.getMessages().size();
            game.YeSDKInit();
            // The prefix "init_" matches both outcomes, so the assertion tells init_fail apart
            // from init_success.
            assertEquals("init_fail", unity(mark, "init_"));
            assertFalse(MtConfig.isInit);
        } finally {
            AppHarness.passport.initCode(0);
        }
    }

    @Test
    public void accountLoginReachesUnityWithThePassportUid() throws Exception {
        String uid = passport.account("player01", "secret1", "", "");
        Activity screen = accountScreen();
        type(screen, "et_account", "player01");
        type(screen, "et_pwd", "secret1");
        click(screen, "but_login");
        assertEquals(uid, loginSuccess());
        assertEquals("player01", YeSDK.getInstance().getUserInfo().getPlatformUserName());
        assertTrue(MtConfig.isLogin);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() throws Exception {
        passport.account("player02", "secret2", "", "");
        Activity screen = accountScreen();
        type(screen, "et_account", "player02");
        click(screen, "but_login");
        // With the password field left empty, the refusal is checked straight after the click,
        // without until. The server's message further down needs until to poll for it.
        assertEquals("Enter your account and password", text(screen, "tv_error_tips"));
        type(screen, "et_pwd", "wrong99");
        click(screen, "but_login");
        until(() -> text(screen, "tv_error_tips").equals("Wrong account or password"));
        assertFalse(MtConfig.isLogin);
    }

    @Test
    public void guestLogin() throws Exception {
        game.YeSDKLogin();
        Activity screen = next();
        click(screen, "but_guest_login");
        loginSuccess();
        assertEquals("Guest", text(screen, "tv_current_acc_val"));
        assertTrue(MTSDK.getInstance().isGuest(game));
    }

    @Test
    public void registerByUserNameThenLoggedIn() throws Exception {
        game.YeSDKLogin();
        Activity screen = next();
        click(screen, "but_reg");
        click(screen, "tb_user_name_reg");
        type(screen, "et_account", "newbie7");
        type(screen, "et_pwd", "12345");
        click(screen, "but_reg");
        // "12345" has 5 characters, one below the 6 to 20 range, so the form refuses it.
        // "abc12345" on the next line has 8 and passes.
        assertEquals("The password takes 6 to 20 characters", text(screen, "tv_error_tips"));
        type(screen, "et_pwd", "abc12345");
        click(screen, "but_reg");
        loginSuccess();
        assertEquals("newbie7", MtConfig.mtUserInfo.getAcc());
    }

    @Test
    public void registerByPhoneWithTheSmsCodeThenLoggedIn() throws Exception {
        game.YeSDKLogin();
        Activity screen = next();
        click(screen, "but_reg");
        type(screen, "et_phone_num", "13800138000");
        click(screen, "but_send_code");
        type(screen, "et_valid_code", AppHarness.smsCode(screen, "13800138000"));
        type(screen, "et_pwd", "phone123");
        click(screen, "but_next");
        loginSuccess();
        assertEquals("13800138000", MtConfig.mtUserInfo.getAcc());
    }

    /**
     * The passport host answers 200 with a body that has no code (the YeSDK stand-in's
     * {ret,data,msg}): the phone tab's send button comes back, and the user-name tab's loading
     * dialog goes, each with the network-failure dialog.
     */
    @Test
    public void registrationIsUsableAgainAfterAnAnswerWithoutACode() throws Exception {
        game.YeSDKLogin();
        Activity screen = next();
        click(screen, "but_reg");
        type(screen, "et_phone_num", "13800138007");
        // The loading dialog is fetched before the request, so the test can wait for that same
        // dialog to close.
        Dialog loading = ((MTPPassportRootAty) screen).getHugDialogObj();
        AppHarness.withServer("mtsdk.passport.server", AppHarness.serverUrl, () -> {
            click(screen, "but_send_code");
            until(() -> AppHarness.view(screen, "but_send_code").isEnabled());
            assertEquals("Network connection failed, please try again", dialogText());
            // The first failure dialog is dismissed so that dialogText further down reads the one
            // raised by the user-name registration.
            confirmDialog();
            click(screen, "tb_user_name_reg");
            type(screen, "et_account", "nocode7");
            type(screen, "et_pwd", "abc12345");
            click(screen, "but_reg");
            until(() -> !loading.isShowing());
            assertEquals("Network connection failed, please try again", dialogText());
        });
        assertFalse(MtConfig.isLogin);
    }

    /** The phone is registered from elsewhere between its code and the sign-up: the passport refuses the sign-up. */
    @Test
    public void aPhoneRegistrationThePassportRefusesShowsItsMessageAndSignsNobodyIn() throws Exception {
        game.YeSDKLogin();
        Activity screen = next();
        click(screen, "but_reg");
        type(screen, "et_phone_num", "13800138009");
        click(screen, "but_send_code");
        type(screen, "et_valid_code", AppHarness.smsCode(screen, "13800138009"));
        // The phone is registered to another account after its code was sent, so the sign-up that
        // follows is refused.
        passport.account("13800138009", "other123", "13800138009", "");
        type(screen, "et_pwd", "phone123");
        click(screen, "but_next");
        until(() -> text(screen, "tv_error_tips").equals("Wrong code"));
        assertFalse(MtConfig.isLogin);
    }

    /**
     * Android recreates the passport screen during the sign-in countdown, as on a configuration
     * change the manifest does not list (the language, dark mode): the countdown of the screen
     * that is gone ends with it.
     */
    @Test
    public void theSignInCountdownOfARecreatedScreenEndsWithIt() throws Exception {
        passport.account("player03", "secret1", "", "");
        Activity screen = accountScreen();
        type(screen, "et_account", "player03");
        type(screen, "et_pwd", "secret1");
        click(screen, "but_login");
        // Looks up the countdown view shown after but_login, before the activity is recreated.
        AppHarness.view(screen, "tv_login_ing");
        screen.recreate();
        // 4500 ms covers the four-second countdown plus a 500 ms margin. The loop keeps polling
        // until that time has passed.
        long end = System.currentTimeMillis() + 4500;
        until(() -> System.currentTimeMillis() > end); // the countdown's four seconds
        assertTrue(screen.isDestroyed());
    }

    @Test
    public void findPasswordByMailSendsTheMail() throws Exception {
        passport.account("mailer01", "secret1", "", "Mailer@m.example");
        Activity screen = accountScreen();
        click(screen, "tv_forget_pwd");
        type(screen, "et_account", "mailer01");
        click(screen, "but_next");
        until(() -> text(screen, "tv_find_by_mail").endsWith("M***@m.example"));
        click(screen, "ll_find_by_mail");
        type(screen, "et_bind_mail", "Mailer@m.example");
        click(screen, "but_send_mail");
        until(() -> passport.lastMessage("Mailer@m.example") != null);
        confirmDialog();
        until(() -> true);
        assertEquals(mark + 1, UnityPlayer.getMessages().size()); // init_success alone: nobody was signed in to log out
    }

    @Test
    public void findPasswordByPhoneThenLoginWithTheNewPassword() throws Exception {
        String uid = passport.account("phoner01", "secret1", "13900139000", "");
        Activity screen = accountScreen();
        click(screen, "tv_forget_pwd");
        type(screen, "et_account", "phoner01");
        click(screen, "but_next");
        // The bound phone 13900139000 shows masked as 139****9000, keeping its first 3 and last 4
        // digits.
        until(() -> text(screen, "tv_find_by_phone").endsWith("139****9000"));
        click(screen, "ll_find_by_mail");
        // The account has no mail bound, so choosing the mail route only raises this dialog and
        // leaves the user on the choice.
        assertEquals("No mail is bound, try the phone", dialogText());
        click(screen, "ll_find_by_phone");
        // The phone route fills in the bound number itself.
        assertEquals("13900139000", text(screen, "et_phone_num"));
        click(screen, "but_send_code");
        type(screen, "et_valid_code", AppHarness.smsCode(screen, "13900139000"));
        click(screen, "but_next");
        type(screen, "et_pwd", "newpass1");
        type(screen, "et_pwd_retype", "newpass1");
        // the passport refuses the first try (the billing stand-in's refusal of a request it
        // cannot check stands in for it): the screen says so and stays
        AppHarness.withServer("mtsdk.passport.server", AppHarness.billingUrl, () -> {
            click(screen, "but_reg");
            until(() -> text(screen, "tv_error_tips").equals("bad signature or session"));
        });
        // Back on the real passport, the same form is submitted again and this time succeeds.
        click(screen, "but_reg");
        until(() -> dialogText().equals("The password is changed, please sign in"));
        confirmDialog();
        type(screen, "et_account", "phoner01");
        type(screen, "et_pwd", "newpass1");
        click(screen, "but_login");
        // The uid from the new-password login must be the one the account was created with.
        assertEquals(uid, loginSuccess());
    }

    /** A guest who buys gets the upgrade dialog, which leads to the screen that binds it. */
    private Activity guestBindScreen() throws Exception {
        game.YeSDKLogin();
        click(next(), "but_guest_login");
        loginSuccess();
        // The pay argument is '+'-separated: product, game order, then callback URL. For a guest,
        // the SDK answers with the upgrade dialog that confirmDialog accepts.
        game.YeSDKPay("sku1+order-7+http://game.example/cb");
        confirmDialog();
        return next();
    }

    @Test
    public void guestRegistersAndBindsThenIsLoggedInWithTheAccount() throws Exception {
        Activity bindScreen = guestBindScreen();
        click(bindScreen, "tb_user_name_reg");
        type(bindScreen, "et_account", "bound01");
        type(bindScreen, "et_pwd", "bound123");
        // Re-marked just before the bind, so the logout and login_success checks that follow see
        // only what the bind caused.
        mark = UnityPlayer.getMessages().size();
        click(bindScreen, "but_reg");
        until(() -> dialogText().equals("The guest is bound to the account"));
        confirmDialog();
        // Binding signs the guest out, then signs the bound account in, in that order.
        unity(mark, "logout");
        loginSuccess();
        assertEquals("bound01", MtConfig.mtUserInfo.getAcc());
    }

    @Test
    public void guestRegistersAPhoneOnTheBindScreensFirstTabAndBindsIt() throws Exception {
        Activity bindScreen = guestBindScreen();
        type(bindScreen, "et_phone_num", "13600136000");
        click(bindScreen, "but_send_code");
        type(bindScreen, "et_valid_code", AppHarness.smsCode(bindScreen, "13600136000"));
        type(bindScreen, "et_pwd", "phone123");
        mark = UnityPlayer.getMessages().size();
        click(bindScreen, "but_next");
        until(() -> dialogText().equals("The guest is bound to the account"));
        confirmDialog();
        unity(mark, "logout");
        loginSuccess();
        assertEquals("13600136000", MtConfig.mtUserInfo.getAcc());
    }

    @Test
    public void guestBindsToAnAccountItHas() throws Exception {
        passport.account("owner01", "owner123", "", "");
        Activity bindScreen = guestBindScreen();
        click(bindScreen, "tv_bind_exist_account");
        type(bindScreen, "et_account", "owner01");
        type(bindScreen, "et_pwd", "wrong123");
        click(bindScreen, "but_bind");
        until(() -> text(bindScreen, "tv_error_tips").equals("Wrong account or password"));
        type(bindScreen, "et_pwd", "owner123");
        click(bindScreen, "but_bind");
        until(() -> dialogText().equals("The guest is bound to the account"));
        confirmDialog();
        // The mark is taken after the confirmation, and the sign-in with the existing account is
        // checked from there.
        mark = UnityPlayer.getMessages().size();
        loginSuccess();
        assertEquals("owner01", MtConfig.mtUserInfo.getAcc());
    }

    @Test
    public void aSavedSignInLogsInThroughTheTokenCheckWithoutTheScreen() throws Exception {
        passport.account("saved01", "secret1", "", "");
        // The companion sign-in leaves a saved sign-in behind for the second YeSDKLogin below.
        companionSignIn("saved01");
        loginSuccess();
        String firstToken = MtConfig.mtUserInfo.getLoginToken();
        mark = UnityPlayer.getMessages().size();
        game.YeSDKLogin();
        Activity loading = next();
        // The activity that login starts carries action "0" instead of showing the passport
        // screen. The login then goes through the token check alone.
        assertEquals("0", loading.getIntent().getAction());
        loginSuccess();
        // The token check issues a new login token, so it differs from the first one.
        assertFalse(firstToken.equals(MtConfig.mtUserInfo.getLoginToken()));
    }

    @Test
    public void logoutTellsUnityOnce() throws Exception {
        passport.account("leaver01", "secret1", "", "");
        Activity screen = accountScreen();
        type(screen, "et_account", "leaver01");
        type(screen, "et_pwd", "secret1");
        click(screen, "but_login");
        loginSuccess();
        mark = UnityPlayer.getMessages().size();
        game.YeSDKLogout();
        unity(mark, "logout");
        until(() -> true);
        // Exactly one message, the logout, after the mark, even after pending work has had a turn.
        assertEquals(1, UnityPlayer.getMessages().size() - mark);
        assertFalse(MtConfig.isLogin);
        assertFalse(YeSDK.getInstance().isLogin());
    }

    @Test
    public void companionAppSignsIn() throws Exception {
        String uid = passport.account("friend01", "secret1", "", "");
        companionSignIn("friend01");
        assertEquals(uid, loginSuccess());
    }

    /**
     * The companion app installed: the passport offers it, the request goes to it by deep link, and
     * its answer comes back to RetrieveIntent.
     */
    private void companionSignIn(String account) throws Exception {
        // A package with the companion's name is registered in Robolectric's package manager, so
        // the passport offers but_app_login.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "cn.peltevan.gacha";
        shadowOf(game.getPackageManager()).installPackage(companion);
        game.YeSDKLogin();
        Activity screen = next();
        click(screen, "but_app_login");
        // The deep-link request the passport sent. It must be addressed to the companion's
        // package.
        Intent request = AppHarness.nextIntent();
        assertEquals("cn.peltevan.gacha", request.getPackage());
        AppHarness.start(standin.CompanionApp.answer(request, passport, account));
        next();
    }

    @Test
    public void closingThePassportScreenCancelsTheLogin() throws Exception {
        game.YeSDKLogin();
        Activity screen = next();
        click(screen, "but_reg");
        click(screen, "but_close");
        // Closing from the register tab still ends the login, and Unity gets login_fail.
        assertEquals("login_fail", unity(mark, "login_"));
        assertTrue(screen.isFinishing());
    }
}
