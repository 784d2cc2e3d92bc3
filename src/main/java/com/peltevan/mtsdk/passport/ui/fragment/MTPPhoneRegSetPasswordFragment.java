/*
 * Second step of phone registration: it collects a password twice, validates it, and sends either
 * a signed registration request or a signed password-reset request. The account and verification
 * code come from fragment arguments read in initData. This fragment's onResponse handles the
 * registration reply, and an anonymous handler handles the reset reply. After a successful
 * registration it either asks the parent MTPRegisterFragment to bind a guest account or logs in
 * through MtCore with the hashed password. The shared loading dialog is shown before each request
 * and hidden on every error path of both replies.
 */
package com.peltevan.mtsdk.passport.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.functions.Func1;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class MTPPhoneRegSetPasswordFragment extends BaseFragment implements View.OnClickListener,HttpResponseHandler {
    private MTPPassportRootAty root;
    private Button butReg;
    private EditText etPwd, etPwdReType;
    private TextView tvError;
    private LinearLayout errorHolder;
    private Dialog loadingDialog;
    /**
     * These fields are static, so every instance of this fragment shares them; onCreate resets
     * them, and initData fills account and code from the arguments. password holds the confirmed
     * plain password until onResponse hashes it for login or passes it to bind.
     */
    private static String account, password, code;
    private static boolean bind;
    /**
     * True only when the arguments carry action "reset_password"; it sends the button press to
     * resetPassword instead of reg.
     */
    private boolean resetPassword;
    /**
     * Parent fragment hosting this one as a child; onResponse asks it for the bind status and
     * delegates binding to it.
     */
    private MTPRegisterFragment tabRoot;
    private MTPLog log = MTPLog.getInstance();
    private View topBanner;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
        // These casts assume the host activity is MTPPassportRootAty and the parent fragment is
        // MTPRegisterFragment; any other host throws ClassCastException here.
        root = (MTPPassportRootAty) getActivity();
        tabRoot = (MTPRegisterFragment) getParentFragment();
        // The dialog is fetched once from the activity and reused for both request types.
        loadingDialog = root.getHugDialogObj();
        // Clears static values left by a previous instance before initData reads the arguments.
        account = "";
        password = "";
        code = "";
        bind = false;
        resetPassword = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_fragment_reg_phone_set_pwd"), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        log.d("onPause");
    }

    private void initView(View view) {
        // -1 is MATCH_PARENT, so the root view fills its container in both directions.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        view.setLayoutParams(lp);

        RelativeLayout rlTitleCenter = (RelativeLayout) view.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName));
        rlTitleCenter.addView(root.setBoxTitle("mtp_content_title_set_password", view.getContext()));

        etPwd = (EditText) view.findViewById(ResUtil.getId("et_pwd"));
        etPwdReType = (EditText) view.findViewById(ResUtil.getId("et_pwd_retype"));
        butReg = (Button) view.findViewById(ResUtil.getId("but_reg"));
        tvError = (TextView) view.findViewById(ResUtil.getId("tv_error_tips"));
        errorHolder = (LinearLayout) view.findViewById(ResUtil.getId("ll_error_holder"));
        topBanner = view.findViewById(ResUtil.getId("inc_top_banner"));

        //获取callback返回
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        //获取callback关闭
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    /**
     * This must run after initView because it changes the button text and the banner visibility.
     * Without arguments, the static fields keep the empty values set in onCreate and the banner
     * keeps its layout visibility. When reset mode and bind are both set, the bind label is
     * applied last and wins.
     */
    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            account = args.getString("account");
            code = args.getString("code");
            // Defaults to empty, so a missing key selects the registration path.
            String action = "";
            if(args.containsKey("action")){
                action = args.getString("action");
            }

            log.i("PhoneRegStep2::account->" + account + ", code->" + code + ", action->" + action);

            bind = args.getBoolean("bind");
            if("reset_password".equals(action)){
                resetPassword = true;
                butReg.setText(getString(ResUtil.getString("mtp_passport_find_pwd_but_confirm_text")));
                topBanner.setVisibility(View.VISIBLE);
            }else{
                topBanner.setVisibility(View.GONE);
            }

        }
        if (bind) {
            butReg.setText(getString(ResUtil.getString("mtp_register_phone_reg_bind_but_reg_text")));
        }
    }

    @Override
    protected void initEvent() {
        butReg.setOnClickListener(this);
        // Both password fields share the activity's textWatcherRule watcher.
        etPwd.addTextChangedListener(root.textWatcherRule);
        etPwdReType.addTextChangedListener(root.textWatcherRule);
    }

    /**
     * Checks run in order: both fields non-empty after trimming, then equal, then each passes the
     * activity's password rule. The first failing check shows its message and no request is sent.
     * For example, "abc " and "abc" trim to equal values and pass the equality check.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId("but_reg")) {
            String pwd = etPwd.getText().toString().trim();
            String retype = etPwdReType.getText().toString().trim();
            if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(retype)) {
                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_errTxt_not_null")));
            } else if (!pwd.equals(retype)) {
                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_errTxt_rule3")));
            } else if (root.validPasswordInput(errorHolder, tvError, pwd) && root.validPasswordInput(errorHolder, tvError, retype)) {
                // Stored so that onResponse can log in or bind with the same password once the
                // reply arrives.
                password = pwd;
                if(resetPassword){
                    resetPassword(pwd);
                }else{
                    reg(account, pwd);
                }
            }
        }
    }

    /**
     * Handles only the reply to reg, since resetPassword uses its own handler. A non-zero "code"
     * shows the server's "msg". A non-JSON body, or one without an integer "code", falls into the
     * catch and is shown as a connection failure.
     */
    @Override
    public void onResponse(String url, int httpCode, String response) throws JSONException {
        log.i("network::response,httpCode:" + httpCode + ",response:" + response);
        if (httpCode == HttpURLConnection.HTTP_OK) {
            log.d("phone_reg->response: " + response);
            try {
                JSONObject rvJSON = new JSONObject(response);
                if (rvJSON.getInt("code") != 0) {
                    loadingDialog.hide();
                    root.showError(errorHolder, tvError, rvJSON.optString("msg"));
                    return;
                }
            } catch (JSONException e) {
                log.d(e);
                loadingDialog.hide();
                root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                return;
            }
            // On success the loading dialog is left open for the follow-up bind or login step.
            errorHolder.setVisibility(View.INVISIBLE);
            // Reads the parent's static bind flag, not this fragment's own bind field.
            if(tabRoot.getBindStatus()){
                tabRoot.bind(account, password, errorHolder, tvError);
            }else{
                // Login and the saved account use the same Utils.MD5 value that reg sent as pwd.
                final String encodePwd = Utils.MD5(password);
                MtCore.instance().innerLogin(account, encodePwd,root.getContext(),new Func1<String, Void>(){
                    public Void call(String info)
                    {
                       loadingDialog.hide();
                       // The account is saved only on login success; the failure callback just
                       // hides the dialog.
                       MtCore.instance().saveLoginAccount(root.getContext(),encodePwd,account);
                        return null;
                    }
                },new Func1<String, Void>(){
                    public Void call(String info)
                    {
                        loadingDialog.hide();
                        return null;
                    }
                });
            }

        } else {
            loadingDialog.hide();
            log.d("network::connect failure.");
            root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
        }
    }

    //电话注册
    private void reg(String phoneNum, String pwd) {
        String regUrl = HttpContants.getUrl(HttpContants.PHONE_REG);
        log.d("onClick::phone_reg->url: " + regUrl);
        loadingDialog.show();

        // The parameters are collected as JSON, and SignMaker combines them with the endpoint into
        // the signed URL sent by GET; the reply comes back to this fragment's onResponse.
        JSONObject data = new JSONObject();
        try {
            data.put("rid", root.getUserInfo().getRid());
            data.put("acc", phoneNum);
            data.put("pwd", Utils.MD5(pwd));
            data.put("pid", root.getPid());
            data.put("info", Utils.getDeviceId());
            data.put("channel", root.getChannel());
            data.put("from_site", root.getUserInfo().getFromSite());
            // The verification code passed in the arguments.
            data.put("code", code);
        } catch (JSONException e) {
            // A failed put is only logged, so the request is still sent with whatever fields were
            // added.
            log.d(e);
        }
        String url = SignMaker.getSignUrl(data, regUrl, 1);
        log.i("network::send " + regUrl);
        HttpUtil.get(url, this);
    }

    /**
     * Sends only rid, acc, the hashed password and the code, with no pid, device or channel
     * fields.
     */
    private void resetPassword(String pwd){
        String resetPwdUrl = HttpContants.getUrl(HttpContants.RESET_PWD);
        log.d("onClick::phone_reg->url: " + resetPwdUrl);
        loadingDialog.show();

        JSONObject data = new JSONObject();
        try {
            data.put("rid", root.getUserInfo().getRid());
            data.put("acc", account);
            data.put("pwd", Utils.MD5(pwd));
            data.put("code", code);
        } catch (JSONException e) {
            log.d(e);
        }
        String url = SignMaker.getSignUrl(data, resetPwdUrl, 1);
        log.i("network::send " + resetPwdUrl);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,httpCode:" + httpCode + ",response:" + response);
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    log.d("login->response: " + response);
                    try {
                        JSONObject rvJSON = new JSONObject(response);
                        // A missing or non-integer "code" throws into the catch below, which shows
                        // the connection-failure dialog.
                        if (rvJSON.getInt("code") != 0) {
                            loadingDialog.hide();
                            root.showError(errorHolder, tvError, rvJSON.optString("msg"));
                            return;
                        }
                        errorHolder.setVisibility(View.INVISIBLE);
                        // On success, the user must confirm the dialog before jumpLoginFragment
                        // moves to the login screen.
                        root.showMTDialog(getString(ResUtil.getString("tips_common_title")), getString(ResUtil.getString("tips_content_reset_password_success")),
                                getString(ResUtil.getString("tips_common_confirm_sure_but_text")), new Runnable() {
                                    @Override
                                    public void run() {
                                        root.jumpLoginFragment();
                                    }
                                });
                    } catch (JSONException e) {
                        log.d(e);
                        root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                    }
                } else {
                    log.d("network::connect failure.");
                    root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                // Reached on every path except the early return, which hides the dialog itself.
                loadingDialog.hide();
            }
        });
    }

    private View.OnClickListener onBackEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //返回上级
            root.goBack();
        }
    };

    private View.OnClickListener onCloseEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Marks the close as user-initiated before finishing the activity.
            root.setUserClose(true);
            root.finish();
        }
    };
}
