package com.peltevan.mtsdk.member;

import static com.peltevan.mpz.AppHarness.billing;
import static com.peltevan.mpz.AppHarness.click;
import static com.peltevan.mpz.AppHarness.next;
import static com.peltevan.mpz.AppHarness.passport;
import static com.peltevan.mpz.AppHarness.text;
import static com.peltevan.mpz.AppHarness.type;
import static com.peltevan.mpz.AppHarness.unity;
import static com.peltevan.mpz.AppHarness.until;
import static com.peltevan.mpz.AppHarness.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brataren.yeunitysdk.MainActivity;
import com.peltevan.mpz.AppHarness;
import com.peltevan.mtsdk.member.ui.fragment.MTPConsumeRecordFragment;
import com.peltevan.mtsdk.model.MtConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BillingCredit;

/**
 * The user centre and the pay screens, each job from the game's start with a player signed in
 * through the passport, against the passport and billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * The signed-in game of the current test. topUpThroughAChannelIsNotPaidAndTheResultIsShown
     * replaces it when it signs in again.
     */
    private MainActivity game;
    private int mark;

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServer();
    }

    /** A player signed in with a new account; returns its uid. */
    private String signedIn(String account, String phone, String mail) throws Exception {
        // Every account uses password "secret1", which later steps such as the password change
        // rely on.
        String uid = passport.account(account, "secret1", phone, mail);
        game = AppHarness.signedIn(account, "secret1");
        // The mark is taken after the sign-in, so its login messages are not counted by the tests.
        mark = UnityPlayer.getMessages().size();
        return uid;
    }

    /** The user centre as a player opens it: the float button, then its user-centre button. */
    private Activity userCentre() throws Exception {
        // The float menu's user-centre button opens the centre. settle() lets its first loads
        // finish before the test reads the page.
        AppHarness.floatMenu(game, "usercenter").performClick();
        Activity centre = next();
        AppHarness.settle();
        return centre;
    }

    private static String toast() {
        // Robolectric's text of the most recent toast, or null if none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The pay screen's channel row with this cid, once the channel list is in. */
    private static void payThrough(Activity screen, int cid) throws Exception {
        // Channel rows use the channel id as their view id. findViewById returns null until the
        // list has loaded, which is what until waits on.
        View channels = view(screen, "ll_channel_list");
        until(() -> channels.findViewById(cid) != null);
        channels.findViewById(cid).performClick();
    }

    @Test
    public void homeShowsAccountBalanceAndTheMaskedPhoneAndMailFromTheServers() throws Exception {
        // 50 coins are given to the new uid before the centre opens, so the home page shows
        // "Balance: 50".
        BillingCredit.give(billing, signedIn("home01", "13800138001", "home01@mail.example"), 50);
        Activity centre = userCentre();
        until(() -> text(centre, "tv_user_charge_balance").equals("Balance: 50"));
        until(() -> text(centre, "tv_bind_mail").equals("h****1@mail.example"));
        assertEquals("138*****001", text(centre, "tv_bind_phone"));
        // The phone is bound, so its button reads Unbind.
        assertEquals("Unbind", text(centre, "tv_phone_bind"));
        assertEquals("Account: home01", text(centre, "tv_account"));
    }

    /**
     * The player leaves the home page for another before the passport answers its mail and phone
     * checks (the passport stand-in answers nobody while the test holds it).
     */
    @Test
    public void homeAnswersThatComeAfterThePlayerLeftForAnotherPage() throws Exception {
        signedIn("late01", "13800138003", "late01@mail.example");
        Activity centre;
        synchronized (passport) {
            AppHarness.floatMenu(game, "usercenter").performClick();
            centre = next();
            click(centre, "ll_user_personal_info");
        }
        // The lock is released, so the pending answers arrive while the personal info page is
        // showing.
        AppHarness.settle();
        assertEquals("late01", text(centre, "tv_user_account"));
        click(centre, "but_back");
        // Back on home, the mail answer that came late is still shown.
        until(() -> text(centre, "tv_bind_mail").equals("l****1@mail.example"));
    }

    /** The passport host answers 200 with a body that has no code (the YeSDK stand-in's {ret,data,msg}). */
    private static void noCodeAnswer(Activity centre, String button) throws Exception {
        AppHarness.withServer("mtsdk.passport.server", AppHarness.serverUrl, () -> {
            click(centre, button);
            // A re-enabled button is the sign that the request with no code has finished.
            until(() -> view(centre, button).isEnabled());
        });
        View message = AppHarness.dialogView("tv_content");
        assertEquals("Network connection failed, please try again", ((android.widget.TextView) message).getText().toString());
        AppHarness.dialogView("but_confirm").performClick();
    }

    @Test
    public void formsAreUsableAgainAfterAnAnswerWithoutACode() throws Exception {
        signedIn("nocode01", "13700137005", "");
        Activity centre = userCentre();
        click(centre, "ll_user_change_pwd");
        type(centre, "et_old_pwd", "secret1");
        type(centre, "et_new_pwd", "newpass1");
        type(centre, "et_retype_pwd", "newpass1");
        noCodeAnswer(centre, "but_submit");
        // The same form, sent again to the real passport, succeeds. The failed answer left it
        // usable.
        click(centre, "but_submit");
        until(() -> text(centre, "tv_operate_result").equals("The password is changed"));
        click(centre, "but_ok");
        AppHarness.settle();
        click(centre, "ll_user_security_mail");
        type(centre, "et_bind_mail", "nocode01@mail.example");
        noCodeAnswer(centre, "but_submit");
        click(centre, "but_back");
        AppHarness.settle();
        click(centre, "ll_user_security_phone");
        // Each of the three forms (password, mail, phone code) is checked in turn against the
        // answer with no code.
        noCodeAnswer(centre, "but_send_code");
    }

    @Test
    public void profilePage() throws Exception {
        signedIn("profile01", "", "");
        Activity centre = userCentre();
        click(centre, "ll_user_personal_info");
        assertEquals("profile01", text(centre, "tv_user_account"));
        assertFalse(text(centre, "tv_user_nick_name").isEmpty());
    }

    @Test
    public void changePasswordWithTheOldOneAndAWrongOneShowsTheServersMessage() throws Exception {
        signedIn("pwd01", "", "");
        Activity centre = userCentre();
        click(centre, "ll_user_change_pwd");
        type(centre, "et_old_pwd", "wrong11");
        type(centre, "et_new_pwd", "newpass1");
        type(centre, "et_retype_pwd", "newpass1");
        click(centre, "but_submit");
        // A wrong old password gets the server's message. The right one on the next tries succeeds
        // on the same form.
        until(() -> text(centre, "tv_error_tips").equals("The old password is wrong"));
        type(centre, "et_old_pwd", "secret1");
        click(centre, "but_submit");
        until(() -> text(centre, "tv_operate_result").equals("The password is changed"));
    }

    @Test
    public void bindAPhoneWithItsCodeThenUnbindIt() throws Exception {
        String phone = "13700137001";
        signedIn("phone01", "", "");
        Activity centre = userCentre();
        // No phone is bound yet, so the button reads Bind. The same page binds and, once a phone
        // is bound, unbinds.
        assertEquals("Bind", text(centre, "tv_phone_bind"));
        click(centre, "ll_user_security_phone");
        type(centre, "et_phone_num", phone);
        click(centre, "but_send_code");
        type(centre, "et_valid_code", AppHarness.smsCode(centre, phone));
        click(centre, "but_submit");
        until(() -> text(centre, "tv_operate_result").equals("The phone is bound to the account"));
        click(centre, "but_ok");
        // The bound phone reaches MtConfig's user info before the home page is read.
        until(() -> phone.equals(MtConfig.mtUserInfo.getPhone()));
        AppHarness.settle();
        // "13700137001" shows masked as "137*****001".
        assertEquals("137*****001", text(centre, "tv_bind_phone"));
        click(centre, "ll_user_security_phone");
        // For the unbind, the code goes to the phone already bound, so no number is typed.
        click(centre, "but_send_code");
        type(centre, "et_valid_code", AppHarness.smsCode(centre, phone));
        click(centre, "but_submit");
        until(() -> text(centre, "tv_operate_result").equals("The phone is unbound from the account"));
        click(centre, "but_ok");
        assertEquals("Bind", text(centre, "tv_phone_bind"));
    }

    @Test
    public void bindAMailThenUnbindIt() throws Exception {
        signedIn("mail01", "", "");
        Activity centre = userCentre();
        click(centre, "ll_user_security_mail");
        type(centre, "et_bind_mail", "mail01@mail.example");
        click(centre, "but_submit");
        until(() -> text(centre, "tv_operate_result").equals("The security mail of the account is updated"));
        click(centre, "but_ok");
        until(() -> text(centre, "tv_bind_mail").equals("m****1@mail.example"));
        AppHarness.settle();
        click(centre, "ll_user_security_mail");
        // The mail page shows the bound mail masked and in parentheses. Submitting from there
        // unbinds it.
        assertEquals("(m****1@mail.example)", text(centre, "tv_user_mail"));
        click(centre, "but_submit");
        click(centre, "but_ok");
        until(() -> text(centre, "tv_mail_bind").equals("Bind"));
    }

    /**
     * Android recreates the user centre (a configuration change the manifest does not list) while
     * the passport has not yet answered the bind request (it answers nobody while the test holds it).
     */
    @Test
    public void aBindMailAnswerThatComesAfterTheScreenWasRecreated() throws Exception {
        signedIn("mail02", "", "");
        Activity centre = userCentre();
        click(centre, "ll_user_security_mail");
        type(centre, "et_bind_mail", "mail02@mail.example");
        // Holding the monitor keeps the bind answer back while the activity is recreated. Idling
        // the main looper runs the recreation before the lock is released.
        synchronized (passport) {
            click(centre, "but_submit");
            centre.recreate();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The answer arrives only after the old screen has been destroyed.
        AppHarness.settle();
        assertTrue(centre.isDestroyed());
    }

    @Test
    public void userAgreementFromTheRegisterScreen() throws Exception {
        // No one is signed in here. The game is initialised directly so the passport screen can
        // open its register tab.
        game = AppHarness.game();
        mark = UnityPlayer.getMessages().size();
        game.YeSDKInit();
        unity(mark, "init_success");
        game.YeSDKLogin();
        Activity passportScreen = next();
        click(passportScreen, "but_reg");
        click(passportScreen, "tv_user_protocol");
        Activity agreement = next();
        assertTrue(text(agreement, "tv_protocol_content").startsWith("User agreement"));
        click(agreement, "but_close");
        assertTrue(agreement.isFinishing());
    }

    /**
     * WeChat Pay answers through WXPayEntryActivity. A game order made before, which the account
     * SDK opened no pay screen for (nobody signed in), failed at once and is not reported with it.
     */
    @Test
    public void topUpThroughAChannelIsNotPaidAndTheResultIsShown() throws Exception {
        signedIn("topup01", "", "");
        // After logout, the order below fails at once with pay_fail, and no pay screen opens.
        game.YeSDKLogout();
        unity(mark, "logout");
        game.YeSDKPay("sku1+WR-1101+http://game.example/cb");
        assertTrue(unity(mark, "pay_").startsWith("pay_fail+"));
        // Signing in again gives a new game and mark, so the earlier failed order is not counted.
        game = AppHarness.signedIn("topup01", "secret1");
        mark = UnityPlayer.getMessages().size();
        Activity centre = userCentre();
        click(centre, "ll_user_charge_money");
        View amounts = view(centre, "ll_amount_list");
        // Amount rows use their index as view id. Row 2 is the 300-coin top-up at 30.0 yuan.
        until(() -> amounts.findViewById(2) != null);
        AppHarness.settle();
        amounts.findViewById(2).performClick();
        assertEquals("300 coins top-up", text(centre, "tv_product_name"));
        assertEquals("30.0 yuan", text(centre, "tv_pay_money"));
        // Channel 3 is WeChat Pay. Its answer comes through WXPayEntryActivity, which has finished
        // by the time next() returns it.
        payThrough(centre, 3);
        Activity answer = next();
        assertTrue(answer.isFinishing());
        AppHarness.front(centre);
        assertEquals("The payment was not completed", toast());
        until(() -> true);
        // A top-up sends nothing to Unity, and the older failed order is not reported again, so
        // the count is still mark.
        assertEquals(mark, UnityPlayer.getMessages().size());
    }

    /** UnionPay's plugin is started for its result, which comes back to the pay screen's onActivityResult. */
    @Test
    public void gamePurchaseThroughUnionPayIsNotPaidAndUnityGetsPayFail() throws Exception {
        signedIn("buyer04", "", "");
        game.YeSDKPay("sku1+DE-7002+http://game.example/cb");
        Activity payScreen = next();
        payThrough(payScreen, 4);
        // The intent that starts UnionPay's plugin. Robolectric only records it, so the test
        // starts it by hand and passes the plugin's result code and intent back to the pay screen.
        Intent plugin = AppHarness.nextIntent();
        Activity pluginScreen = AppHarness.start(plugin);
        shadowOf(payScreen).receiveResult(plugin, shadowOf(pluginScreen).getResultCode(), shadowOf(pluginScreen).getResultIntent());
        assertEquals("The payment was not completed", toast());
        assertTrue(unity(mark, "pay_").startsWith("pay_fail+"));
    }

    @Test
    public void gamePurchaseThroughAChannelIsNotPaidAndUnityGetsPayFail() throws Exception {
        signedIn("buyer01", "", "");
        game.YeSDKPay("sku1+order-81+http://game.example/cb");
        Activity payScreen = next();
        assertEquals("Gem pack", text(payScreen, "tv_product_name"));
        // The price arrives from the server after the screen opens, so the test polls for "6.0
        // yuan".
        until(() -> text(payScreen, "tv_pay_money").equals("6.0 yuan"));
        payThrough(payScreen, 1);
        until(() -> "The payment was not completed".equals(toast()));
        click(payScreen, "but_close");
        assertTrue(unity(mark, "pay_").startsWith("pay_fail+"));
    }

    /** A second result for the same order (WeChat's cancel, then closing the screen) is not reported. */
    @Test
    public void aGameOrderIsReportedOnce() throws Exception {
        signedIn("buyer03", "", "");
        game.YeSDKPay("sku1+order-83+http://game.example/cb");
        Activity payScreen = next();
        payThrough(payScreen, 3);
        // next() takes WXPayEntryActivity. Bringing the pay screen to the front delivers the
        // cancel.
        next();
        AppHarness.front(payScreen);
        assertTrue(unity(mark, "pay_").startsWith("pay_fail+"));
        click(payScreen, "but_close");
        until(() -> true);
        // Only the first pay_fail counts, so closing the screen after it adds nothing.
        assertEquals(mark + 1, UnityPlayer.getMessages().size());
    }

    /** The product's name, with '&', goes in the signed request as a value of its own. */
    @Test
    public void aBalanceThatCoversThePricePaysTheGamePurchaseFromIt() throws Exception {
        // The price of 6 yuan is 60 coins at the 10 coins per yuan seen in the top-up test (300
        // coins for 30.0 yuan), so 100 coins cover it.
        AppHarness.server.product("gems", "Gems & Gold", 6f);
        BillingCredit.give(billing, signedIn("buyer02", "", ""), 100);
        game.YeSDKPay("gems+order-82+http://game.example/cb");
        Activity payScreen = next();
        View pay = view(payScreen, "but_pay");
        // but_pay shows only once the balance is known to cover the price.
        until(() -> pay.getVisibility() == View.VISIBLE);
        click(payScreen, "but_pay");
        assertTrue(unity(mark, "pay_").startsWith("pay_success+"));
        until(() -> text(payScreen, "tv_operate_result").equals("The payment is made"));
        assertEquals(1, ((ViewGroup) view(payScreen, "rl_title_center")).getChildCount());
        click(payScreen, "but_ok");
        // 100 - 60 = 40 is left after the purchase.
        until(() -> text(payScreen, "tv_user_charge_balance").equals("Balance: 40"));
        AppHarness.settle();
        click(payScreen, "ll_user_charge_record");
        // The record shows -60, and the name keeps its '&', which shows it went through the signed
        // request whole.
        until(() -> text(payScreen, "item_value").equals("-60"));
        assertEquals("Gems & Gold", text(payScreen, "item_name"));
    }

    @Test
    public void consumeRecordsComeInPages() throws Exception {
        String uid = signedIn("records01", "", "");
        // Twenty credits of 1 to 20 coins. The newest, +20, is listed first.
        for (int coins = 1; coins <= 20; coins++) BillingCredit.give(billing, uid, coins);
        Activity centre = userCentre();
        click(centre, "ll_user_charge_record");
        MTPConsumeRecordFragment records = (MTPConsumeRecordFragment) ((FragmentActivity) centre)
                .getSupportFragmentManager().findFragmentByTag("consumeRecordFragment");
        ListAdapter rows = records.getListAdapter();
        // The first page holds 15 records.
        until(() -> rows.getCount() == 15);
        assertEquals("+20", ((java.util.Map<?, ?>) rows.getItem(0)).get("item_value"));
        ListView list = records.getListView();
        list.setSelection(14);
        until(() -> list.getFirstVisiblePosition() > 0);
        // the network is down for the first try of page 2: the next scroll asks for it again
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        AppHarness.withServer("mtsdk.billing.server", "http://127.0.0.1:" + closed.getLocalPort(), () -> {
            // An idle scroll state at the end of the list asks for the next page, which fails
            // against the closed port.
            records.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            AppHarness.settle();
        });
        assertEquals(15, rows.getCount());
        records.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The retry loads the last 5 records, for 20 in all. Row 19 is the oldest, +1.
        until(() -> rows.getCount() == 20);
        assertEquals("+1", ((java.util.Map<?, ?>) rows.getItem(19)).get("item_value"));
        records.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A third idle scroll finds no more pages and sets the footer text.
        assertEquals("No more records", text(centre, "footerText"));
    }

    /** A player with no forum name names themself on the nickname screen: 2 to 12 plain characters, else 4 to 12 (a wide one counts 2). */
    @Test
    public void aNicknameOutsideFourToTwelveCharactersIsRefused() throws Exception {
        signedIn("nick01", "", "");
        AppHarness.floatMenu(game, "gring").performClick();
        Activity screen = next();
        // A wide first character counts 2 and 'a' counts 1, so 3 falls under the 4 minimum that
        // applies when a wide character is present.
        type(screen, "et_nickname", "\u6c99a");
        click(screen, "but_save");
        assertEquals("The nickname takes 4 to 12 characters", text(screen, "tv_error_tips"));
        // One plain character is below the minimum of 2.
        type(screen, "et_nickname", "S");
        click(screen, "but_save");
        assertEquals("The nickname needs at least 2 characters", text(screen, "tv_error_tips"));
        // "Sandy-of-the-Dunes" has 18 characters, more than 12.
        type(screen, "et_nickname", "Sandy-of-the-Dunes");
        click(screen, "but_save");
        assertEquals("The nickname takes 4 to 12 characters", text(screen, "tv_error_tips"));
        // None of the refused names closes the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void logoutFromTheUserCentre() throws Exception {
        signedIn("leave01", "", "");
        Activity centre = userCentre();
        click(centre, "but_logout");
        // Logging out from the centre tells Unity, finishes the centre and clears MtConfig's login
        // flag.
        unity(mark, "logout");
        assertTrue(centre.isFinishing());
        assertFalse(MtConfig.isLogin);
    }
}
