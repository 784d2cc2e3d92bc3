/*
 * Hosts the account screens (login, registration, password recovery, binding) as fragments swapped
 * one at a time into a single container view, keeping its own back stack in the fragments list.
 * onCreate copies user and app settings from MtConfig in initData and then calls showFragment,
 * which picks the first screen from the intent action; each jump method replaces the container
 * content and appends the new fragment, and goBack pops it. Fragments reach the shared state
 * through the getters and use the validation, error and dialog helpers here. Outside touches, back
 * presses and user closes may report a login cancel through MTSDK's callback, but only for
 * non-guest users.
 */
package com.peltevan.mtsdk.passport.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.Defines;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.ui.BaseAty;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.core.interfaces.functions.Func1;
import com.peltevan.mtsdk.model.GuluUserInfo;
import com.peltevan.mtsdk.model.MTUserInfo;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.passport.ui.fragment.MTPAccountLoadingFragment;
import com.peltevan.mtsdk.passport.ui.fragment.MTPAuthFragment;
import com.peltevan.mtsdk.passport.ui.fragment.MTPBindAccountFragment;
import com.peltevan.mtsdk.passport.ui.fragment.MTPFindPasswordByMailFragment;
import com.peltevan.mtsdk.passport.ui.fragment.MTPFindPasswordByPhoneFragment;
import com.peltevan.mtsdk.passport.ui.fragment.MTPFindPasswordChooseWayFragment;
import com.peltevan.mtsdk.passport.ui.fragment.MTPFindPasswordFragment;
import com.peltevan.mtsdk.passport.ui.fragment.MTPLoginFragment;
import com.peltevan.mtsdk.passport.ui.fragment.MTPNoAuthFragment;
import com.peltevan.mtsdk.passport.ui.fragment.MTPPhoneRegSetPasswordFragment;
import com.peltevan.mtsdk.passport.ui.fragment.MTPRegisterFragment;
import com.peltevan.mtsdk.passport.ui.fragment.MTPUserNameRegFragment;
import com.peltevan.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPPassportRootAty extends BaseAty {
    public static String boxTitleCenterAreaContainerResName = "rl_title_center";

    private MTUserInfo userInfo;
    private GuluUserInfo guluUserInfo;

    private String channel;
    private String appId;
    private Context mContext;
    private MTPAccountLoadingFragment mAccountLoadingFragment;
    private MTPAuthFragment mAuthGuluFragment;
    private MTPRegisterFragment mRegFragment;
    private MTPLoginFragment mLoginFragment;
    private MTPFindPasswordFragment mFindPasswordFragment;
    private MTPFindPasswordByMailFragment mFindPasswordByMailFragment;
    private MTPFindPasswordByPhoneFragment mFindPasswordByPhoneFragment;
    private MTPFindPasswordChooseWayFragment mFindPasswordChooseWayFragment;
    private MTPUserNameRegFragment mUserRegFragment;
    private MTPPhoneRegSetPasswordFragment mPhoneSetPasswordFragment;
    private MTPNoAuthFragment mNoAuthFragment;
    private MTPBindAccountFragment mBindAccountFragment;

    /**
     * Raw list used as the back stack: its last element is the fragment on screen, and goBack
     * relies on that order.
     */
    private ArrayList fragments = new ArrayList();
    /**
     * Set by onBackPressed; finish reports a login cancel only when this or userClose is true.
     */
    private boolean userBack;
    private boolean userClose;
    /**
     * Resolved in initData; every fragment transaction replaces into this view, so it must be set
     * before showFragment runs.
     */
    private int rootViewId;

    // 过滤特殊字符
    public TextWatcher textWatcherRule = new TextWatcher() {
        // Checks only the last character, and only when the text is longer than one character, so
        // a lone first character is kept as typed; e.g. "ab " ends in a space (code 32), which is
        // deleted to leave "ab", and that deletion fires this method again, where 'b' (98) is
        // kept.
        @Override
        public void afterTextChanged(Editable edt) {
            try {
                String temp = edt.toString();
                if (temp.length() > 1) {
                    String last = temp.substring(temp.length() - 1, temp.length());
                    // Codes 33 to 126 are the printable ASCII characters without space, so spaces,
                    // control characters and any non-ASCII character such as Chinese text are
                    // removed.
                    int code = last.toCharArray()[0];
                    // 只保留可见的ASCII字符
                    if (code < 33 || code > 126) {
                        edt.delete(temp.length() - 1, temp.length());
                    }
                }
            } catch (Exception e) {
                log.e(e);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.i("passportRoot::onCreate");
        this.setContentView(ResUtil.getLayout("mtp_passport_root"));
        mContext = this;

        // initData must run before showFragment because the jump methods need rootViewId.
        initView();
        initData();
        initEvent();

        showFragment();
    }

    @Override
    protected void initView() {
        log.i("get: " + getResources().getDisplayMetrics().density);
    }

    @Override
    protected void initData() {
        // The container id and the user, channel and app id values are read once here, so later
        // changes to MtConfig are not seen by this screen.
        rootViewId = ResUtil.getId("mtp_passport_root_layout");
        //初始化本地暂存信息
        userInfo = MtConfig.mtUserInfo;
        guluUserInfo = MtConfig.guluUserInfo;
        channel = MtConfig.mtAppChannel;
        appId = MtConfig.mtAppId;
    }

    @Override
    protected void initEvent() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // A press outside the window bounds, once the decor view exists, reports a cancel through
        // closeWindow but does not finish the activity; the method always returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                isOutOfBounds(mContext, event) && getWindow().peekDecorView() != null) {
            closeWindow();
            log.i("touch outside");
        }
        return false;
    }

    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        // Coordinates are relative to the window, and the system touch slop widens the bounds;
        // e.g. with slop 16 and width 600, x = 610 is still inside, while x = 620 or x = -20 is
        // outside.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void finish() {
        super.finish();
        log.i("finish");
        // Emptying the list means a later goBack on this instance does nothing.
        fragments.clear();
        //隐藏游戏窗口系统自测的动画
        overridePendingTransition(-1, -1);
        loadingDialog.dismiss();
        // A finish not caused by a back press or setUserClose(true) does not report a cancel.
        if (userBack || userClose) {
            closeWindow();
        }
    }

    @Override
    public void onBackPressed() {
        log.i("onBackPressed");
        //标记用户已点击手机back键
        userBack = true;
        goBack();
    }

    public void goBack() {
        // Back is ignored while the stack is empty or while the loading fragment is on top.
        if (fragments.size() > 0 && !(fragments.get(fragments.size() - 1) instanceof MTPAccountLoadingFragment)) {
            // With one screen left, the press goes to the superclass back handling instead of
            // popping.
            if (1 == fragments.size()) {
                //结束窗口
                super.onBackPressed();
            } else {
                //切入前一个窗口
                Fragment previousFragment = (Fragment) fragments.get(fragments.size() - 2);
                //返回时隐藏键盘
                if (getCurrentFocus() != null) {
                    // 得到InputMethodManager的实例
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                //加载前一个窗口
                getSupportFragmentManager().beginTransaction().replace(rootViewId, previousFragment).commitAllowingStateLoss();
                // Removed after the transaction is queued, so the list keeps matching what is
                // shown.
                fragments.remove(fragments.size() - 1);
            }
        }
    }

    private void closeWindow() {
        // Guest sessions get no cancel callback.
        if (!MtCore.instance().isGuest()) {
            log.i("closeWindow");
            //游戏窗口回调
            MTSDK._callback.onLogin(MTSDKCallback.LOGIN_CANCEL, "");
        }
    }

    public void showFragment() {
        // Four actions are mapped: loading, register-bind (register screen with "bind" set to
        // true), login and no-auth; a missing, empty or other action falls through to the auth
        // fragment.
        if (!TextUtils.isEmpty(getIntent().getAction())) {
            String action = getIntent().getAction();
            //不同的action 跳转到不同的fragment
            if (action.equals(Defines.INTENT_ACTION_LOADING)) {//loadingFragment
                jumpAccountLoadingFragment();
                return;
            } else if (action.equals(Defines.INTENT_ACTION_REGISTER_BIND)) {//注册帐号后的绑定窗口
                Bundle bundle = new Bundle();
                bundle.putBoolean("bind", true);
                jumpRegFragment(bundle);
                return;
            } else if (action.equals(Defines.INTENT_ACTION_LOGIN)) {
                jumpLoginFragmentNoRefer();
                return;
            } else if (action.equals(Defines.INTENT_ACTION_NO_AUTH)) {
                jumpNoAuthFragment();
                return;
            }
        }
        jumpAuthGuluFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        log.i("onKeyDown::keyCode->" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    public void setUserClose(boolean userClose) {
        this.userClose = userClose;
    }

    public Context getContext() {
        return mContext;
    }

    public Dialog getHugDialogObj() {
        return loadingDialog;
    }

    public MTUserInfo getUserInfo() {
        return userInfo;
    }

    public GuluUserInfo getGuluUserInfo() {
        return guluUserInfo;
    }

    public String getChannel() {
        return channel;
    }

    public String getPid() {
        return appId;
    }

    public void sendData2Gulugulu() {
        log.i("调用gulugulu授权登录");
        MtCore.authorizationLogin.SendDataToGulugulu(this);
    }

    /**
     * Builds a title view but does not attach it; the caller adds it to a container. The dimension
     * is read in pixels, converted by Utils.px2dip and then applied as an SP size.
     */
    public TextView setBoxTitle(String titleResName, Context context) {
        TextView tvTitle = new TextView(context);
        ViewGroup.LayoutParams lpTitle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTitle.setLayoutParams(lpTitle);
        tvTitle.setTextColor(getResources().getColor(ResUtil.getColor("container_title")));
        tvTitle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP,
                Utils.px2dip(getContext(), getResources().getDimension(ResUtil.getDimen("mtp_text_container_title_normal"))));
        tvTitle.setText(getString(ResUtil.getString(titleResName)));
        return tvTitle;
    }

    public void removeFragments() {

    }

    /**
     * Lengths 1 to 5 and above 20 fail with rule9; e.g. "abc12" (5 chars) fails, while "abc123"
     * goes on to the numeric check. An empty password skips the length check and reaches only the
     * numeric check.
     */
    public boolean validPasswordInput(LinearLayout container, TextView tvError, String password) {
        boolean valid = false;
        if ((password.length() > 0 && password.length() < 6) || password.length() > 20) {
            showError(container, tvError, this.getString(ResUtil.getString("mtp_user_center_form_errTxt_rule9")));
        } else if (Utils.isNumeric(password)) {
            //密码不能为纯数字
            showError(container, tvError, this.getString(ResUtil.getString("mtp_user_center_form_errTxt_rule17")));
        } else {
            // INVISIBLE hides the error row but keeps its layout space, so the form does not
            // shift.
            container.setVisibility(View.INVISIBLE);
            valid = true;
        }

        return valid;
    }

    public void showError(LinearLayout container, TextView tvError, String errContent) {
        container.setVisibility(View.VISIBLE);
        tvError.setText(errContent);
    }

    public void showMTDialog(String title, String content, String butText, Runnable funcYes) {
        if (TextUtils.isEmpty(title)) {
            title = getString(ResUtil.getString("tips_common_title"));
        }

        // An empty button text falls back to the common confirm string; funcYes is passed on
        // unchanged and may be null, as guestLogin does.
        if (TextUtils.isEmpty(butText)) {
            butText = getString(ResUtil.getString("tips_common_confirm_sure_but_text"));
        }
        MtCore.instance().showDialog(this,
                content,
                butText,
                false,
                funcYes
        );
    }

    public void jumpAccountLoadingFragment() {
        mAccountLoadingFragment = new MTPAccountLoadingFragment();
        getSupportFragmentManager().beginTransaction().replace(rootViewId, mAccountLoadingFragment, "AccountLoadingFragment").commitAllowingStateLoss();
        fragments.add(mAccountLoadingFragment);
    }

    public void jumpAuthGuluFragment() {
        mAuthGuluFragment = new MTPAuthFragment();
        getSupportFragmentManager().beginTransaction().replace(rootViewId, mAuthGuluFragment, "AuthGuluFragment").commitAllowingStateLoss();
        fragments.add(mAuthGuluFragment);
    }


    public void jumpNoAuthFragment() {
        mNoAuthFragment = new MTPNoAuthFragment();
        getSupportFragmentManager().beginTransaction().replace(rootViewId, mNoAuthFragment, "NoAuthFragment").commitAllowingStateLoss();
        fragments.add(mNoAuthFragment);
    }

    /**
     * Clears the stack so login becomes the only entry, and a back press from it then takes the
     * single-screen branch of goBack.
     */
    public void jumpLoginFragment() {
        mLoginFragment = new MTPLoginFragment();
        getSupportFragmentManager().beginTransaction().replace(rootViewId, mLoginFragment, "LoginFragment").commitAllowingStateLoss();
        //清空fragment 栈
        fragments.clear();
        fragments.add(mLoginFragment);
    }

    /**
     * Unlike jumpLoginFragment, keeps earlier entries so back returns to the previous screen.
     */
    public void jumpLoginFragmentNoRefer() {
        mLoginFragment = new MTPLoginFragment();
        getSupportFragmentManager().beginTransaction().replace(rootViewId, mLoginFragment, "LoginFragment").commitAllowingStateLoss();
        fragments.add(mLoginFragment);
    }

    public void jumpRegFragment() {
        jumpRegFragment(null);
    }

    /**
     * A null bundle leaves the fragment without arguments; showFragment passes "bind" = true for
     * the register-bind action.
     */
    private void jumpRegFragment(Bundle bundle) {
        mRegFragment = new MTPRegisterFragment();
        if (bundle != null) {
            mRegFragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction().replace(rootViewId, mRegFragment, "RegisterFragment").commitAllowingStateLoss();
        fragments.add(mRegFragment);
    }

    public void jumpUserRegFragment() {
        mUserRegFragment = new MTPUserNameRegFragment();
        getSupportFragmentManager().beginTransaction().replace(rootViewId, mUserRegFragment, "UserRegFragment").commitAllowingStateLoss();
        fragments.add(mUserRegFragment);
    }

    //找回密码窗口
    public void jumpFindPasswordFragment() {
        mFindPasswordFragment = new MTPFindPasswordFragment();
        getSupportFragmentManager().beginTransaction().replace(rootViewId, mFindPasswordFragment, "FindPasswordFragment").commitAllowingStateLoss();
        fragments.add(mFindPasswordFragment);
    }

    //选择找回密码的方式
    public void jumpFindPasswordChooseWayFragment(String acc, String uid) {
        // The fragment reads the account and uid back from these argument keys.
        mFindPasswordChooseWayFragment = new MTPFindPasswordChooseWayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account", acc);
        bundle.putString("uid", uid);
        mFindPasswordChooseWayFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(rootViewId, mFindPasswordChooseWayFragment, "FindPasswordChooseWayFragment").commitAllowingStateLoss();
        fragments.add(mFindPasswordChooseWayFragment);
    }

    //邮箱找回密码
    public void jumpFindPasswordByMailFragment(String acc) {
        mFindPasswordByMailFragment = new MTPFindPasswordByMailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account", acc);
        mFindPasswordByMailFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(rootViewId, mFindPasswordByMailFragment, "FindPasswordByMailFragment").commitAllowingStateLoss();
        fragments.add(mFindPasswordByMailFragment);
    }

    //手机找回密码
    public void jumpFindPasswordByPhoneFragment(String acc, String phone) {
        mFindPasswordByPhoneFragment = new MTPFindPasswordByPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account", acc);
        bundle.putString("phone", phone);
        mFindPasswordByPhoneFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(rootViewId, mFindPasswordByPhoneFragment, "FindPasswordByPhoneFragment").commitAllowingStateLoss();
        fragments.add(mFindPasswordByPhoneFragment);
    }

    /**
     * 重置密码
     */
    public void jumpPhoneResetPasswordFragment(String action, String phone, String code) {
        // The phone number is stored under the "account" key, next to the verification code and
        // the action passed by the caller.
        mPhoneSetPasswordFragment = new MTPPhoneRegSetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account", phone);
        bundle.putString("code", code);
        bundle.putString("action", action);

        mPhoneSetPasswordFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(rootViewId, mPhoneSetPasswordFragment, "ResetPasswordByPhoneFragment").commitAllowingStateLoss();
        fragments.add(mPhoneSetPasswordFragment);
    }

    //绑定账号窗口
    public void jumpBindAccountFragment() {
        mBindAccountFragment = new MTPBindAccountFragment();
        getSupportFragmentManager().beginTransaction().replace(rootViewId, mBindAccountFragment, "BindAccountFragment").commitAllowingStateLoss();
        fragments.add(mBindAccountFragment);
    }

    @Override
    protected void onResume() {
        log.i("resume");
        super.onResume();
        // Runs on every resume, so the login attempt from the intent repeats each time the screen
        // returns to the foreground.
        MtCore.authorizationLogin.tryLogin(getIntent(), this);
    }

    public void guestLogin(){
        // The guest account is derived by Utils.getGuid from the context and channel, so the same
        // device and channel give the same account.
        String acc = Utils.getGuid(getContext(), MtConfig.mtAppChannel);
        //MT账号登录
        String loginUrl = HttpContants.getUrl(HttpContants.USER_LOGIN);
        log.d("onClick::guest login->url: " + loginUrl);

        // Shown before the request; both result callbacks hide it again.
        loadingDialog.show();
        JSONObject data = new JSONObject();
        try {
            // userInfo comes from MtConfig in initData and must be non-null here. A JSONException
            // is only logged, and the request is still sent with the fields put so far.
            data.put("rid", userInfo.getRid());
            data.put("acc", acc);
            // Guest logins send the MD5 of an empty string as the password, with login type "5",
            // matching the 5 passed to login below.
            data.put("pwd", Utils.MD5(""));
            data.put("pid", MtConfig.mtAppId);
            data.put("info", Utils.getDeviceId());
            data.put("channel", MtConfig.mtAppChannel);
            data.put("lt", "5");
        } catch (JSONException e) {
            log.d(e);
        }
        // The request fields are signed together with the login URL, and the result is the URL
        // actually requested.
        String url = SignMaker.getSignUrl(data, loginUrl, 1);
        MtCore.instance().login(this, url, 5, new Func1<String, Void>() {
            @Override
            public Void call(String s) {
                loadingDialog.hide();
                return null;
            }
        }, new Func1<String, Void>() {
            @Override
            public Void call(String msg) {
                // On failure the server message is shown with the default title and button and no
                // confirm action.
                loadingDialog.hide();
                showMTDialog("", msg, "", null);
                return null;
            }
        });
    }

}
