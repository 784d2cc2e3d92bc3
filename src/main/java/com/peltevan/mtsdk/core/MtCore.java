/*
 * Central singleton of the SDK that runs startup, login, logout, the GquanLibrary handoff and the
 * floating buttons. init must come first: it stores the context and callback, builds the shared
 * user records in MtConfig and the button views, then fetches the init config with a signed GET.
 * Login then goes from getLogin or innerLogin to autoLogin, which builds and signs the request,
 * and on to the String overload of login. That overload decrypts and parses the reply, fills
 * MtConfig.mtUserInfo, and either opens the passport loading screen or first fetches profile data
 * into MtConfig.guluUserInfo. Static fields such as _isAuthenticated and the shared loading dialog
 * hold state across these asynchronous steps.
 */
package com.peltevan.mtsdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import cn.peltevan.gulu.gquan.GquanConfig;
import cn.peltevan.gulu.gquan.GquanLibrary;

import com.peltevan.mtsdk.AuthorizationLogin;
import com.peltevan.mtsdk.CameraButton;
import com.peltevan.mtsdk.FloatButton;
import com.peltevan.mtsdk.Hug;
import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SPUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.Defines;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.core.interfaces.functions.Func0;
import com.peltevan.mtsdk.core.interfaces.functions.Func1;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.model.GuluUserInfo;
import com.peltevan.mtsdk.model.MTUserInfo;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.passport.ui.MTPAnnouncementDialog;
import com.peltevan.mtsdk.passport.ui.MTPDialog;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;
import com.peltevan.utils.AESCrypt;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class MtCore {

    /**
     * Created on the first instance() call, with no synchronization.
     */
    static private MtCore _mtCore;
    /**
     * Set by init and used wherever a method has no context of its own; initComponent,
     * showProcessingDialog and getGRing cast it to Activity, so it must be one.
     */
    private Context _context;
    /**
     * Receives onLogin with LOGIN_CANCEL from authorizationLogin and onLogout from the public
     * logout; null until init runs.
     */
    private MTSDKCallback _callback;
    public static boolean isAuthLogin = false;
    public static boolean isRetrieve = false;
    public static MTPLog log;
    /**
     * Shared by all calls: show(true) reuses an existing dialog, show(false) dismisses it and
     * drops the reference, so the next show builds a new one on _context.
     */
    private static Dialog _loadingDialog = null;
    private FloatButton _floatButton;
    private CameraButton _cameraButton;
    public static AuthorizationLogin authorizationLogin;

    public static MtCore instance() {

        if (_mtCore == null)
            _mtCore = new MtCore();

        return _mtCore;
    }

    /**
     * MtConfig's app id, key, versions and channel must be set before the call, as they go into
     * the signed init request. funcSuc receives the announcement text, or an empty string when
     * app_gg is absent; funcFail runs on a non-200 status, a nonzero code or a JSON error. Both
     * run later from the HTTP callback, after this method has returned.
     */
    public void init(final Context context, final Func1<String, Void> funcSuc, final Func0 funcFail, MTSDKCallback callback) throws JSONException {

        _context = context;
        _callback = callback;

        // ResUtil must be initialized before the getString lookups below turn resource names into
        // ids.
        ResUtil.init(context);
        log = MTPLog.getInstance();
        // Each init replaces the user records with new objects, copying fromSite into the new
        // MTUserInfo.
        MtConfig.mtUserInfo = new MTUserInfo(context);
        MtConfig.mtUserInfo.setFromSite(MtConfig.fromSite);
        MtConfig.guluUserInfo = new GuluUserInfo();
        // initComponent casts the context to Activity, so a non-Activity context aborts init here
        // before any request is sent.
        initComponent(context);

        // Cached in static fields so later dialogs and error callbacks can use these texts without
        // a context; they stay null before init.
        defDialogButtonText = context.getString(ResUtil.getString("tips_common_confirm_sure_but_text"));
        defDialogNetworkErrText = context.getString(ResUtil.getString("tips_network_connection_failure"));
        defLoginErr90001Text = context.getString(ResUtil.getString("mtp_passport_login_errTxt_90001"));
        defLoginErrM11Text = context.getString(ResUtil.getString("mtp_passport_login_errTxt_m11"));
        defForumNotExistErrText = context.getString(ResUtil.getString("mtsdk_message_forumId_err"));

        // Shown until the init reply arrives; every branch of the response handler hides it again.
        showProcessingDialog(true);

        String url = HttpContants.getUrl(HttpContants.INIT);
        JSONObject data = new JSONObject();
        data.put("pid", MtConfig.mtAppId);
        data.put("key", MtConfig.mtAppKey);
        data.put("version", MtConfig.version);
        data.put("app_version", MtConfig.gameVersion);
        data.put("app_channel", MtConfig.mtAppChannel);
        log.i("init. data: " + data);

        url = SignMaker.getSignUrl(data, url, 0);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {

                if (httpCode == 200) {

                    // Hidden before parsing so the failure paths below cannot leave the spinner on
                    // screen.
                    showProcessingDialog(false);
                    log.i("init. resp: " + response);

                    // A reply that is not JSON, or lacks a field read here, fails the init too.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {

                            JSONObject data = jsonObject.getJSONObject("data");
                            // The ik from the init reply is stored on the user record; a later
                            // login reply may overwrite it.
                            MtConfig.mtUserInfo.setIk(data.getString("ik"));
                            // The float button is allowed only when app_an equals 1;
                            // setFloatButton checks this flag.
                            MtConfig.isShowFloat = data.getInt("app_an") == 1;
                            // Example: data holding ik and app_an 1 but no app_gg passes an empty
                            // string to funcSuc and enables the float button.
                            funcSuc.call(data.has("app_gg") ? data.getString("app_gg") : "");

                        } else {
                            funcFail.call();
                        }
                    } catch (JSONException e) {
                        log.e(e);
                        funcFail.call();
                    }

                } else {

                    showProcessingDialog(false);
                    funcFail.call();
                }

                // A second hide does nothing, because showProcessingDialog(false) skips the
                // dismiss once the dialog reference is null.
                showProcessingDialog(false);
            }
        });
    }

    /**
     * Requires an Activity; authorizationLogin is kept static and used by getIsGuluguluInstall, so
     * that check needs init first.
     */
    private void initComponent(Context context) {

        authorizationLogin = new AuthorizationLogin((Activity) context);
        _floatButton = new FloatButton(context);
        _cameraButton = new CameraButton(context);
    }

    /**
     * Chooses a login route from stored state: a saved login token goes to the token-check url;
     * otherwise lt "0" with saved account and password replays an account login, lt "5" logs in as
     * guest with a device GUID, and anything else opens the passport screen. The auto paths pass
     * no callbacks, so their results show only through login's side effects.
     */
    public void getLogin(Context context) throws UnsupportedEncodingException, GeneralSecurityException, JSONException {

        showProcessingDialog(false);

        String url = HttpContants.getUrl(HttpContants.USER_LOGIN);
        // lt is compared with equals below, so getLt must not return null here.
        String lt = MtConfig.mtUserInfo.getLt();
        String loginToken = MtConfig.mtUserInfo.getLoginToken();

        if (!TextUtils.isEmpty(loginToken)) {
            url = HttpContants.getUrl(HttpContants.CHECK_TOKEN);
            log.d("login->url: " + url);
            // The token is passed as lk only so that it is non-empty; autoLogin decrypts the
            // stored token itself to obtain the real lk.
            autoLogin(context, url, loginToken, "", "", 0, null, null);
        } else {

            if (lt.equals("0") && !TextUtils.isEmpty(MtConfig.mtUserInfo.getAcc()) && !TextUtils.isEmpty(MtConfig.mtUserInfo.getPwd()))       // 自动登录
            {
                autoLogin(context, url, "", MtConfig.mtUserInfo.getAcc(), MtConfig.mtUserInfo.getPwd(), 0, null, null);
            } else if (lt.equals("5"))      // 游客登录
            {
                // Guest logins send a GUID kept per channel as the account, with lt 5 and no
                // password.
                String guid = Utils.getGuid(context, MtConfig.mtAppChannel);
                autoLogin(context, url, "", guid, "", 5, null, null);
            } else {

                Intent intent = new Intent(context, MTPPassportRootAty.class);
                // The NO_AUTH action is used only when isGuluguluInstalled reports false;
                // otherwise the action is empty.
                if (getIsGuluguluInstall())
                    intent.setAction("");
                else
                    intent.setAction(Defines.INTENT_ACTION_NO_AUTH);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Account login started from the UI: login later calls funcSuc or funcFail, and a non-200
     * reply calls funcFail with an empty string. An exception while building the request is only
     * logged, and autoLogin returns early before init, so in those cases neither function runs.
     */
    public void innerLogin(String acc, String pwd, Context context, Func1<String, Void> funcSuc, Func1<String, Void> funcFail) {

        try {

            String url = HttpContants.getUrl(HttpContants.USER_LOGIN);
            autoLogin(context, url, "", acc, pwd, 0, funcSuc, funcFail);
        } catch (Exception e) {
            log.e(e);
        }
    }

    /**
     * Guest means lt "5" plus a non-empty lk; before init the answer is false without touching the
     * user record.
     */
    public boolean isGuest() {

        boolean guest = false;
        if (MtConfig.isInit == false)
            return guest;

        guest = MtConfig.mtUserInfo.getLt().equals("5") && !MtConfig.mtUserInfo.getLk().equals("");
        log.i("guest: " + guest);
        return guest;
    }

    /**
     * Reads the static authorizationLogin created in initComponent, so init must have run.
     */
    private boolean getIsGuluguluInstall() {
        return authorizationLogin.isGuluguluInstalled();
    }

    // 登录，保存用户信息
    private void autoLogin(final Context context, String url, String lk, String acc, String pwd, final int lt, final Func1<String, Void> funcSuc, final Func1<String, Void> funcFail) throws UnsupportedEncodingException, GeneralSecurityException, JSONException {

        // Builds the login body: lk only from the decrypted stored token, acc, pwd and lt only
        // when acc is non-empty; pid, channel, device info and rid are sent on every request. The
        // body is signed with mode 1 and sent, and the reply goes to the String overload of login.
        log.i("auto login start..., sdk init status: " + MtConfig.isInit);

        // Before a successful init this returns without calling funcSuc or funcFail.
        if (!MtConfig.isInit) {        // 初始化未成功

            showProcessingDialog(false);
            log.i("init first.");
            return;
        }

        // Reference comparison: the loading dialog is shown only when the caller passed the same
        // context given to init, though later steps hide it regardless.
        if (context == _context)
            showProcessingDialog(true);

        JSONObject data = new JSONObject();
        if (!TextUtils.isEmpty(lk)) {

            String loginToken = getDataFromLoginToken(MtConfig.mtUserInfo.getLoginToken());
            JSONObject jsonObject = new JSONObject(loginToken);
            // The decrypted token is JSON whose data.lk is the login key; if that field is
            // missing, a JSONException leaves autoLogin before any request is sent.
            lk = jsonObject.getJSONObject("data").getString("lk");

            data.put("lk", lk);
        }

        data.put("pid", MtConfig.mtAppId);
        data.put("channel", MtConfig.mtAppChannel);
        data.put("info", Utils.getDeviceId());
        data.put("rid", MtConfig.mtUserInfo.getRid());

        log.d("auto login::acc->" + acc);
        if (!TextUtils.isEmpty(acc)) {

            data.put("acc", acc);
            // A null or empty password is sent as an empty string.
            data.put("pwd", TextUtils.isEmpty(pwd) ? "" : pwd);
            // lt goes out only with an account, so token logins carry no login type.
            data.put("lt", lt);
        }
        // 日志中不输出密码和登录凭证
        JSONObject logData = new JSONObject(data.toString());
        // Keys are removed from a copy made through toString, so the request data still carries
        // both when it is signed.
        logData.remove("pwd");
        logData.remove("lk");
        log.d("auto login::data->" + logData);

        final String encodeUrl = SignMaker.getSignUrl(data, url, 1);
        HttpUtil.get(encodeUrl, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {


                // The signed url carries the password hash, so it is not logged.
                log.i("network::response,httpCode:" + httpCode + ",response:" + response);

                if (httpCode == 200) {
                    // lt is passed on so that login saves it as the login type only after a
                    // success reply.
                    login(response, context, lt, funcSuc, funcFail);
                } else {
                    showProcessingDialog(false);
                    log.d("network::connect failure.");

                    // Unlike the public login(Context, String, ...) overload, a failed connection
                    // here shows no dialog and reports only through funcFail.
                    if (funcFail != null)
                        funcFail.call("");
                }

            }
        });

    }


    /**
     * Sends an already signed url and handles the reply as autoLogin does, except that a non-200
     * status shows the network error dialog and never calls funcFail. It does not show the loading
     * dialog itself.
     */
    public void login(final Context context, String encodeUrl, final int lt, final Func1<String, Void> funcSuc, final Func1<String, Void> funcFail) {

        HttpUtil.get(encodeUrl, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {


                // The signed url carries the password hash, so it is not logged.
                log.i("network::response,httpCode:" + httpCode + ",response:" + response);

                if (httpCode == 200) {
                    login(response, context, lt, funcSuc, funcFail);
                } else {
                    showProcessingDialog(false);
                    log.d("network::connect failure.");
                    showDialog(context, defDialogNetworkErrText, defDialogButtonText, false, null);
                }
            }
        });

    }

    /**
     * Decrypts the reply with the device key, then maps its code: -11 and 90001 give localized
     * texts to funcFail, 0 saves the account fields and continues, 9997 with no funcFail logs out
     * and retries auto-login, and other codes pass the server msg to funcFail. Any exception,
     * including a decryption failure or a missing field, calls funcFail with an empty string and
     * hides the dialog.
     */
    public void login(String loginInfo, Context context, final int lt, final Func1<String, Void> funcSuc, final Func1<String, Void> funcFail) {

        log.d("auto login->response: " + loginInfo);

        // The reply replaces the stored token only when one is already stored, so an account login
        // with no saved token does not create one here.
        if (!TextUtils.isEmpty(MtConfig.mtUserInfo.getLoginToken())) {
            MtConfig.mtUserInfo.setLoginToken(loginInfo);
        }

        try {
            JSONObject json = new JSONObject(getDataFromLoginToken(loginInfo));
            int code = json.getInt("code");
            // lt is cleared before the code is checked and set again only on success, so after a
            // failed login isGuest returns false.
            MtConfig.mtUserInfo.setLt("");

            showProcessingDialog(false);
            log.i("json: " + json);
            switch (code) {
                case -11:

                    if (funcFail != null)
                        funcFail.call(defLoginErrM11Text);
                    break;
                case 90001:

                    if (funcFail != null)
                        funcFail.call(defLoginErr90001Text);
                    break;
                default:
                    if (code == 0) {

                        // funcSuc runs before the fields below are read; if one of them is
                        // missing, the catch block then calls funcFail as well.
                        if (funcSuc != null)
                            funcSuc.call("");

                        JSONObject data = json.getJSONObject("data");

                        // Unlike init, ik is optional here; a null or absent ik keeps the value
                        // from init.
                        if (!data.isNull("ik"))
                            MtConfig.mtUserInfo.setIk(data.getString("ik"));

                        // The saved type is the one the caller chose: 0 for account and token
                        // logins, 5 for guest logins.
                        MtConfig.mtUserInfo.setLt(String.valueOf(lt));
                        MtConfig.mtUserInfo.setLk(data.getString("lk"));
                        MtConfig.mtUserInfo.setBk(data.getString("bk"));
                        MtConfig.mtUserInfo.setUid(data.getString("uid"));
                        MtConfig.mtUserInfo.setNickname(data.getString("nickname"));
                        MtConfig.mtUserInfo.setPhone(data.getString("bindmobile"));
                        MtConfig.mtUserInfo.setMail(data.getString("bindemail"));
                        // acc is optional in the reply; when present it also becomes the profile
                        // username.
                        if (data.has("acc")) {
                            MtConfig.mtUserInfo.setAcc(data.getString("acc"));
                            MtConfig.guluUserInfo.setUsername(data.getString("acc"));

                        }

                        // Guests go straight to the loading screen; others set up GquanLibrary,
                        // clear its previous user and reset the authentication flag so gAuth runs
                        // again, then fetch the profile before loginIng.
                        if (isGuest()) {

                            loginIng(context);

                        } else {

                            log.i("GquanLibrary.init");
                            // The context must be an Activity, since its Application is passed to
                            // GquanLibrary.
                            GquanLibrary.init(((Activity) context).getApplication(), GquanConfig
                                    .Builder()
                                    .setUaHeaderPlatform("SDK")
                                    .setUaHeaderExtra(MtConfig.mtAppId)
                            );

                            GquanLibrary.clearUserInfo();
                            _isAuthenticated = false;
                            getGuluUserInfo(context);
                        }

                    } else {
                        log.i("login fail.." + json.getString("msg"));
                        if (funcFail != null)
                            funcFail.call(json.getString("msg"));
                        else if (code == 9997) {
                            autoLoginFailure();
                        }
                    }
            }

        } catch (Exception e) {

            if (funcFail != null)
                funcFail.call("");

            showProcessingDialog(false);
            log.e(e);
        }
    }

    /**
     * Clears the stored credentials and token through logout(true), which calls getLogin again;
     * getLogin then picks its route from the cleared fields.
     */
    private void autoLoginFailure() {

        log.i("auto login fail..");

        logout(true);
    }

    /**
     * Uses the init context and only logs failures, as logout has no way to report them.
     */
    private void tryAutoLogin() {
        try {
            getLogin(_context);
        } catch (Exception e) {
            log.e(e);
        }
    }

    /**
     * Fetches the profile for the saved uid into MtConfig.guluUserInfo, then continues to loginIng
     * on any HTTP status. A body that is not JSON or lacks code throws out of the handler before
     * loginIng runs.
     */
    private void getGuluUserInfo(final Context context) {

        String url = HttpContants.getGUrl(String.format(HttpContants.G_BASE, MtConfig.mtUserInfo.getUid()));

        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {

                log.i("gulu info: url=" + url + ", httpCode=" + httpCode + ", response=" + response);

                if (httpCode == 200) {

                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // This code is the body's own status, separate from the HTTP status checked
                    // above; any other value keeps the old profile fields and still continues.
                    if (code == 200) {

                        JSONObject data = json.getJSONObject("data");
                        log.i("gulu data: " + data);

                        MtConfig.guluUserInfo.setSex(data.getString("gender"));
                        MtConfig.guluUserInfo.setSign(data.getString("signature"));
                        MtConfig.guluUserInfo.setNickName(data.getString("nickname"));
                        MtConfig.guluUserInfo.setHeadImageUrl(data.getString("avatarImageUrl"));
                        MtConfig.guluUserInfo.setRole(data.getString("role"));
                        String acc = MtConfig.mtUserInfo.getAcc();
                        // Example: an acc ending "&1" ends in '&' plus a non-zero character, so a
                        // nickname "nick&1" becomes username "nick". An acc of two characters or
                        // fewer, or ending "&0", keeps the username set in login.
                        if (acc.length() > 2 && acc.charAt(acc.length() - 2) == '&' && acc.charAt(acc.length() - 1) != '0') {
                            MtConfig.guluUserInfo.setUsername(MtConfig.mtUserInfo.getNickname().substring(0, MtConfig.mtUserInfo.getNickname().length() - 2));
                        }
                    }

                    loginIng(context);


                } else {
                    loginIng(context);
                }

            }
        });

    }

    /**
     * On the passport activity itself, the fragment is switched in place; any other context starts
     * that activity with the loading action. The check compares exact classes, so a subclass of
     * MTPPassportRootAty takes the intent path.
     */
    private void loginIng(Context context) {
        showProcessingDialog(false);
        if (context.getClass().equals(MTPPassportRootAty.class))
            ((MTPPassportRootAty) context).jumpAccountLoadingFragment();
        else {

            Intent intent = new Intent(context, MTPPassportRootAty.class);
            intent.setAction(Defines.INTENT_ACTION_LOADING);
            context.startActivity(intent);
        }
    }

    /**
     * Login replies and the stored token both pass through here: Base64 decoding, then AES
     * decryption with the MD5 of the device id as key and a fixed 16-byte IV, giving UTF-8 text.
     */
    private String getDataFromLoginToken(String loginInfo) throws UnsupportedEncodingException, GeneralSecurityException {

        // 对登录信息解密
        String key = Utils.MD5(Utils.getDeviceId());
        byte[] iv = new byte[]{(byte) 200, (byte) 221, (byte) 162, (byte) 7, (byte) 34, (byte) 135, (byte) 22, (byte) 190, (byte) 99, (byte) 179, (byte) 186, (byte) 167, (byte) 40, (byte) 220, (byte) 82, (byte) 255};
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf8"), "AES");

        byte[] value = Base64.decode(loginInfo.getBytes(), android.util.Base64.DEFAULT);
        return new String(AESCrypt.decrypt(secretKeySpec, iv, value), "utf8");
    }

    /**
     * The password is stored already encoded; getLogin replays it with the saved account when lt
     * is "0". The account name itself goes to SPUtil.
     */
    public void saveLoginAccount(Context context, String encodePwd, String acc) {
        MtConfig.mtUserInfo.setPwd(encodePwd);
        SPUtil.getInstance().setMessage(context, acc);
    }

    /**
     * For an activity opened by a link whose scheme equals the app id, finishes it and forwards
     * the link data to MTPPassportRootAty started from the init context. Any other intent reports
     * LOGIN_CANCEL to the callback.
     */
    public void authorizationLogin(Activity activity) {

        Intent intent = activity.getIntent();
        log.i("authLogin, scheme: " + intent.getScheme());
        if (intent.getScheme() != null && intent.getScheme().equals(MtConfig.mtAppId)) {

            activity.finish();
            Uri uri = intent.getData();
            intent.setData(null);
            Intent passportIntent = new Intent(_context, MTPPassportRootAty.class);
            passportIntent.setData(uri);
            log.i("authLogin, url: " + uri.toString());
            _context.startActivity(passportIntent);
        } else {
            _callback.onLogin(MTSDKCallback.LOGIN_CANCEL, "");
        }
    }

    /**
     * 显示dialog
     *
     * @param context
     * @param content
     * @param butText
     * @param touchOutside
     */
    public void showDialog(Context context, String content, String butText, boolean touchOutside, final Runnable funcYes) {

        // A null context falls back to the init context.
        final MTPDialog mtpDialog = new MTPDialog(context == null ? _context : context, content, butText, touchOutside);
        mtpDialog.show();
        // The listener dismisses the dialog before funcYes runs, and an exception from funcYes is
        // only logged.
        mtpDialog.setClickListener(new MTPDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                mtpDialog.dismiss();

                try {
                    if (funcYes != null)
                        funcYes.run();
                } catch (Exception e) {
                    log.e(e);
                }
            }
        });
    }

    public void showNetworkErrDialog(Context context) {
        showDialog(context, defDialogNetworkErrText, defDialogButtonText, false, null);
    }

    /**
     * Each "|" becomes a line break, so "a|b" shows on two lines; null or empty text shows no
     * dialog.
     */
    public void showAnnouncement(Context context, String announcementContent) {
        if (!TextUtils.isEmpty(announcementContent)) {

            if (announcementContent.contains("|"))
                announcementContent = announcementContent.replace("|", "\n");
            final MTPAnnouncementDialog mtpAnnouncementDialog = new MTPAnnouncementDialog(context, announcementContent, false);
            mtpAnnouncementDialog.show();
            mtpAnnouncementDialog.setClickListener(new MTPAnnouncementDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    mtpAnnouncementDialog.dismiss();
                }
            });
        }
    }

    /**
     * Filled by init from resources; they stay null before it runs.
     */
    private static String defDialogButtonText;
    private static String defDialogNetworkErrText;
    private static String defLoginErr90001Text;
    private static String defLoginErrM11Text;
    private static String defForumNotExistErrText;

    /**
     * Clears the session without a new login attempt, then notifies the callback if one was set.
     */
    public void logout() {

        logout(false);
        if (_callback != null) {
            log.i("logout callback");
            _callback.onLogout();
        }
    }

    /**
     * Resets the login flags and stored user fields and hides the float button; with tryLogin it
     * re-enters getLogin before the GquanLibrary cleanup below.
     */
    private void logout(boolean tryLogin) {

        MtConfig.isLogin = false;
        MtCore._isAuthenticated = false;
        MtConfig.guluUserInfo.Clear();
        MtConfig.mtUserInfo.setAcc("");
        MtConfig.mtUserInfo.setPwd("");
        MtConfig.mtUserInfo.setLt("");
        MtConfig.mtUserInfo.setLk("");
        MtConfig.mtUserInfo.setLoginToken("");
        MtConfig.mtUserInfo.setNickname("");

        hideFloatButton();

        if (tryLogin)
            tryAutoLogin();

        // isGuest reads the lt and lk just cleared above; the try block keeps an exception from
        // GquanLibrary from ending logout.
        if (!isGuest()) {

            log.i("logout clean G.");
            try {
                GquanLibrary.clearUserInfo();
            } catch (Exception e) {
                log.e(e);
            }
        }
    }

    // 用户授权
    public void gAuth(final Context context, final Func0 funcSuc, final Func0 funcFail) {

        // In both early returns, for a missing app id or lk and for an existing authentication,
        // neither funcSuc nor funcFail runs.
        if (TextUtils.isEmpty(MtConfig.mtAppId) || TextUtils.isEmpty(MtConfig.mtUserInfo.getLk())) {

            log.d("appId or lk is empty");
            return;
        }

        if (_isAuthenticated) {
            return;
        }

        log.i("GQLibrary.auth start.");

        try {
            // A positive forum id is saved in MtConfig and the library config and marks the
            // session authenticated; with no funcSuc the forum screen opens directly. An id of
            // zero or less calls funcFail, then shows the forum error dialog.
            GquanLibrary.auth(MtConfig.mtAppId, MtConfig.mtUserInfo.getLk(), new rx.functions.Func1<Long, Void>() {
                @Override
                public Void call(Long forumId) {

                    log.i("G auth success. forumId: " + forumId);

                    if (forumId > 0) {

                        MtConfig.forumId = forumId;
                        _isAuthenticated = true;

                        GquanLibrary.getConfig().setForumId(forumId);

                        if (funcSuc != null)
                            funcSuc.call();
                        else
                            getGRing(context, forumId);

                    } else {

                        if (funcFail != null)
                            funcFail.call();

                        showDialog(context, defForumNotExistErrText, defDialogButtonText, true, null);
                    }

                    return null;
                }
            }, new rx.functions.Func0() {
                @Override
                public Object call() {

                    log.i("G auth failure.");
                    if (funcFail != null)
                        funcFail.call();
                    showNetworkErrDialog(context);
                    return null;
                }
            });
        } catch (Throwable e) {

            if (funcFail != null)
                funcFail.call();
            log.e(e);
        }

    }

    /**
     * Static, so it outlives any single call; logout and every non-guest login reset it to false.
     */
    private static boolean _isAuthenticated = false;

    public boolean gAuthenticated() {
        return _isAuthenticated;
    }

    /**
     * A role other than "registered" goes to the forum, authenticating first if needed; an empty
     * role or "registered" calls funcEnd and opens the nickname page. needClose picks between the
     * two nickname actions.
     */
    public void jump2GRing(final Context context, final Func0 funcEnd, Func0 funcSuc, Func0 funcFail, boolean needClose) {

        if (!TextUtils.isEmpty(MtConfig.guluUserInfo.getRole()) && !MtConfig.guluUserInfo.getRole().equals("registered")) {
            log.i("jump2GRing::auth check start.");
            if (gAuthenticated()) {

                if (funcSuc != null)
                    funcSuc.call();
                else
                    getGRing(context, MtConfig.forumId);
            } else
                gAuth(context, funcSuc, funcFail);
        } else {

            if (funcEnd != null)
                funcEnd.call();
            setNickName(context, needClose);
        }

    }

    /**
     * The context argument is not used: the forum activity starts from the init context on its UI
     * thread, so this may be called from a non-UI thread.
     */
    public void getGRing(Context context, long forumId) {

        GquanLibrary.getConfig().setForumId(forumId);

        ((Activity) _context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GquanLibrary.startGquanActivity((Activity) _context);
            }
        });
    }

    private void setNickName(Context context, boolean needClose) {

        log.i("role: " + MtConfig.guluUserInfo.getRole());
        Intent intent = new Intent(context, MTPUsercenterRootAty.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setAction(needClose ? Defines.INTENT_ACTION_NICKNAME_RET : Defines.INTENT_ACTION_NICKNAME);
        context.startActivity(intent);
    }

    /**
     * A new dialog is built on the init context, which must be an Activity; repeated shows reuse
     * the same dialog.
     */
    public void showProcessingDialog(boolean show) {

        if (show) {
            if (_loadingDialog == null) {
                _loadingDialog = Hug.createLoadingDialog((Activity) _context);
            }

            _loadingDialog.show();
        } else if (_loadingDialog != null) {
            _loadingDialog.dismiss();
            _loadingDialog = null;
        }
    }

    /**
     * No effect before init or without an lk; showing also needs the app_an flag from init,
     * otherwise the button is hidden.
     */
    public void setFloatButton(boolean shown) {

        if (!MtConfig.isInit || TextUtils.isEmpty(MtConfig.mtUserInfo.getLk()))
            return;

        if (shown && MtConfig.isShowFloat)
            showFloatButton();
        else
            hideFloatButton();
    }

    private void showFloatButton() {
        _floatButton.setVisibility(View.VISIBLE);
    }

    private void hideFloatButton() {
        _floatButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Same guard as setFloatButton: nothing changes before init or without an lk.
     */
    public void setCameraButton(boolean visible) {

        if (!MtConfig.isInit || TextUtils.isEmpty(MtConfig.mtUserInfo.getLk()))
            return;

        if (visible)
            showCameraButton();
        else
            hideCameraButton();
    }

    /**
     * The camera button takes the float button's place: the float button and its sub-buttons are
     * hidden, and the camera button moves to the float button's left and top.
     */
    private void showCameraButton() {

        _floatButton.SetVisibilityOnly(View.INVISIBLE);
        _floatButton.hideSubButtons(false);
        _cameraButton.setVisibility(View.VISIBLE);
        _cameraButton.SetLocation(_floatButton.getLeft(), _floatButton.getTop());
        _cameraButton.showSubButtons();
    }

    private void hideCameraButton() {

        // Pixel sizes of the two buttons: 42dp for the camera button, GACHA_SIZE dp for the float
        // button.
        int cameraSize = Utils.dip2px(_context, 42.0F);
        int floatSize = Utils.dip2px(_context, FloatButton.GACHA_SIZE);
        _cameraButton.setVisibility(View.INVISIBLE);
        _cameraButton.hideSubButtons(false);
        _floatButton.SetVisibilityOnly(View.VISIBLE);
        // Centers the float button horizontally on the camera button and aligns their bottom
        // edges. Example: float 60px and camera 42px move left by 9px and top by 18px.
        _floatButton.SetLocation(_cameraButton.getLeft() - (floatSize - cameraSize) / 2, _cameraButton.getTop() - (floatSize - cameraSize));
        _floatButton.showSubButtons();
    }

    /**
     * Same move as hideCameraButton, but the float button's sub-buttons stay hidden.
     */
    public void finishScreenShot() {

        int cameraSize = Utils.dip2px(_context, 42.0F);
        int floatSize = Utils.dip2px(_context, FloatButton.GACHA_SIZE);
        _cameraButton.setVisibility(View.INVISIBLE);
        _cameraButton.hideSubButtons(false);
        _floatButton.SetVisibilityOnly(View.VISIBLE);
        _floatButton.SetLocation(_cameraButton.getLeft() - (floatSize - cameraSize) / 2, _cameraButton.getTop() - (floatSize - cameraSize));
    }

    /**
     * Removes the per-channel GUID that getLogin sends as the account for guest logins.
     */
    public void clearGUID() {
        Utils.clearGuid(_context, MtConfig.mtAppChannel);
    }

    /**
     * Download/MTSDK under external storage, returned with a trailing slash.
     */
    public String getRootDir() {
        return Environment.getExternalStorageDirectory() + "/Download/MTSDK/";
    }
}
