/*
 * Drives phone-number sign-up inside a parent registration fragment: the user requests an SMS
 * code, then submits phone, code and password. A send-code click validates the phone and calls the
 * SMS endpoint. That reply lands in this class's own onResponse, which starts a one-second
 * countdown that locks the button. A next click validates every field, then chains three requests:
 * checkCode, then reg if the code is accepted, then either the parent's bind or an automatic
 * login. The host activity supplies the shared loading dialog, error display, password rules and
 * request parameters.
 */
package com.peltevan.mtsdk.passport.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.Defines;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.functions.Func1;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPPhoneRegFragment extends BaseFragment implements View.OnClickListener,HttpResponseHandler {
    private MTPLog log = MTPLog.getInstance();
    private RelativeLayout rlShow;
    private ImageView ivShow;
    /**
     * Flipped by each click on the eye container; true means the password field shows plain text.
     */
    private boolean showPassword = false;
    private Button butSendCode;
    private Button butNext;
    private EditText etPwd;
    private EditText etPwdReType;
    private EditText etPhoneNum;
    private EditText etValidCode;
    private LinearLayout errorHolder;
    private TextView tvError;
    private MTPPassportRootAty root;
    /**
     * account and password are stored just before checkCode so the reg callback can bind or log in
     * with the values that passed validation.
     */
    private String account;
    private String password;
    private MTPRegisterFragment tabRoot;
    private Dialog loadingDialog;
    /**
     * Set false in onCreate and not changed in this class, so the retype field is neither required
     * nor compared with the password.
     */
    private boolean needRetype;
    private Handler handler;
    /**
     * Seconds left in the send-code countdown. countDownRunnable decrements it and resets it to
     * Defines.SMS_COUNT_DOWN_TIME when it runs out.
     */
    private int recLen;
    /**
     * Reused for both the phone and the SMS-code check, and recompiled on every click.
     */
    private Pattern pattern;
    private TextView tvProtocol;
    private CheckBox cbProtocol;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
        // The casts assume the host activity is MTPPassportRootAty and the parent fragment is
        // MTPRegisterFragment; any other host throws ClassCastException here.
        root = (MTPPassportRootAty) getActivity();
        tabRoot=(MTPRegisterFragment)getParentFragment();
        loadingDialog = root.getHugDialogObj();
        needRetype = false;
        // Created on the main thread in onCreate, so the countdown runnable it posts runs on the
        // main thread and may update views.
        handler = new Handler();
        recLen = Defines.SMS_COUNT_DOWN_TIME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_fragment_reg_phone"), container, false);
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
        // Forces the inflated root to fill its RelativeLayout parent, whatever size the layout
        // file gives it.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        rlShow = (RelativeLayout) view.findViewById(ResUtil.getId("rl_eye_container"));
        ivShow = (ImageView) view.findViewById(ResUtil.getId("iv_show_password"));
        butSendCode = (Button) view.findViewById(ResUtil.getId("but_send_code"));
        butNext = (Button) view.findViewById(ResUtil.getId("but_next"));
        etPwd = (EditText) view.findViewById(ResUtil.getId("et_pwd"));
        etPwdReType = (EditText) view.findViewById(ResUtil.getId("et_pwd_retype"));
        etPhoneNum = (EditText) view.findViewById(ResUtil.getId("et_phone_num"));
        etValidCode = (EditText) view.findViewById(ResUtil.getId("et_valid_code"));
        tvError=(TextView)view.findViewById(ResUtil.getId("tv_error_tips"));
        errorHolder=(LinearLayout)view.findViewById(ResUtil.getId("ll_error_holder"));
        tvProtocol=(TextView)view.findViewById(ResUtil.getId("tv_user_protocol"));
        cbProtocol=(CheckBox)view.findViewById(ResUtil.getId("cb_protocol"));

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        butSendCode.setOnClickListener(this);
        butNext.setOnClickListener(this);
        rlShow.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        // Only the first password field gets the activity's shared text watcher; the retype field
        // has none.
        etPwd.addTextChangedListener(root.textWatcherRule);
    }
    /**
     * Handles only the send-SMS reply, because sendCode passes this fragment as the handler;
     * checkCode and reg use their own anonymous handlers. Known negative codes map to local
     * message resources, any other non-zero code shows the server's msg, and code 0 hides the
     * error row and starts the countdown.
     */
    @Override
    public void onResponse(String url, int httpCode, String response) throws JSONException {
        if (httpCode == 200) {
            try {
                JSONObject json = new JSONObject(response);
                int code = json.getInt("code");
                switch (code) {
                    case -1:
                        root.showError(errorHolder,tvError,getString(ResUtil.getString("mtp_user_center_form_errTxt_rule3")));
                        break;
                    case -2:
                        root.showError(errorHolder,tvError,getString(ResUtil.getString("mtp_user_center_form_errTxt_rule4")));
                        break;
                    case -6:
                        root.showError(errorHolder,tvError,getString(ResUtil.getString("mtp_user_center_form_errTxt_rule5")));
                        break;
                    case 0:
                        errorHolder.setVisibility(View.INVISIBLE);
                        loadingDialog.hide();
                        // The first tick is posted through runOnUiThread and fires one second
                        // later.
                        root.runOnUiThread(new Runnable() {

                            public void run() {
                                handler.postDelayed(countDownRunnable, 1000);
                            }
                        });
                        break;
                    default:
                        // Codes without a local message show the server's msg text; a missing msg
                        // throws and falls into the catch below.
                        root.showError(errorHolder,tvError,json.getString("msg"));
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON or has no code shows the generic
                // connection-failure dialog.
                log.d(e);
                root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
            }
        }
        // Runs for every outcome, including non-200 replies, which show no message here. On
        // success the first countdown tick disables the button again one second later.
        butSendCode.setEnabled(true);
        loadingDialog.hide();
    }

    @Override
    public void onClick(View view) {


        // The protocol link opens the user-center activity with the protocol action.
        if (view.getId() == ResUtil.getId("tv_user_protocol")){
            Intent userCenterIntent=new Intent(root.getContext(), MTPUsercenterRootAty.class);
            userCenterIntent.setAction(Defines.INTENT_ACTION_PROTOCOL);
            root.getContext().startActivity(userCenterIntent);
        }
        // HideReturnsTransformationMethod shows the password as plain text;
        // PasswordTransformationMethod masks it again, and the eye icon swaps to match.
        if (view.getId() == ResUtil.getId("rl_eye_container")) {
            showPassword = !showPassword;
            log.i("eye_click::showPassword->" + showPassword);
            if (showPassword) {
                ivShow.setImageResource(ResUtil.getDrawable("greeneye"));
                etPwd.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
            } else {
                ivShow.setImageResource(ResUtil.getDrawable("eye"));
                etPwd.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            }
        } else {
            String phoneNum=etPhoneNum.getText().toString().trim();
            // Accepts 11 digits starting with 1, optionally preceded by a 0: a 1 followed by ten
            // digits passes, a 1 followed by nine digits fails. Both buttons need a valid phone
            // before anything else is checked.
            pattern = Pattern.compile("^0?(1)[0-9]{10}$");
            if(!pattern.matcher(phoneNum).matches()){
                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_phone_errTxt_rule0")));
            }else {
                if (view.getId() == ResUtil.getId("but_send_code")) {
                    sendCode(phoneNum);
                } else if (view.getId() == ResUtil.getId("but_next")) {
                    // The protocol checkbox is checked only on the next button, so SMS codes can
                    // be requested without accepting it.
                    if(!cbProtocol.isChecked()){
                        root.showError(errorHolder,tvError,getString(ResUtil.getString("tips_check_protocol")));
                    }else {
                        String codeVal = etValidCode.getText().toString().trim();
                        String pwd = etPwd.getText().toString().trim();
                        String retype = etPwdReType.getText().toString().trim();
                        // The empty check comes first, so a blank code shows the not-null message
                        // rather than the format message.
                        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(codeVal)
                                || TextUtils.isEmpty(pwd)
                                || (needRetype ? TextUtils.isEmpty(retype) : false)) {
                            root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_errTxt_not_null")));
                        } else {
                            // The SMS code must be exactly six digits: 123456 passes, while 12345
                            // and 12a456 fail.
                            pattern=Pattern.compile("^\\d{6}$");
                            if(!pattern.matcher(codeVal).matches()){
                                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_phone_errTxt_rule1")));
                            }else if (needRetype && !pwd.equals(retype)) {
                                root.showError(errorHolder, tvError,
                                        getString(ResUtil.getString("mtp_register_fragment_user_reg_errTxt_rule3")));
                            } else {
                                // Length and character rules come from the host activity; a false
                                // result ends the submit without any request.
                                if (!root.validPasswordInput(errorHolder,tvError,pwd))return;
                                account = phoneNum;
                                password = pwd;
                                checkCode(phoneNum,pwd,codeVal);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the loading dialog and disables the button before the request, so further taps are
     * ignored until onResponse re-enables it and hides the dialog.
     */
    private void sendCode(String phone){
        String sendSMSUrl = HttpContants.getUrl(HttpContants.PHONE_REG_SEND_SMS);
        log.d("onClick::phone_reg_send_sms->url: " + sendSMSUrl);
        loadingDialog.show();
        butSendCode.setEnabled(false);
        JSONObject data = new JSONObject();
        try {
            // A JSONException while filling the parameters is only logged, so the request still
            // goes out with whatever fields were added.
            data.put("rid", root.getUserInfo().getRid());
            data.put("phone", phone);
        } catch (JSONException e) {
            log.d(e);
        }
        // The parameters and the endpoint are combined into a signed GET URL; checkCode and reg
        // build their requests the same way.
        String url = SignMaker.getSignUrl(data, sendSMSUrl, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, this);
    }

    /**
     * Verifies the SMS code with the server before registering. Only code 0 goes on to reg,
     * passing along the same phone, password and code.
     */
    private void checkCode(final String phone,final String pwd,final String validCode){
        String checkSMSUrl = HttpContants.getUrl(HttpContants.PHONE_REG_CHECK_SMS);
        log.d("onClick::phone_reg_check_sms->url: " + checkSMSUrl);
        loadingDialog.show();
        JSONObject data = new JSONObject();
        try {
            data.put("rid", root.getUserInfo().getRid());
            data.put("acc", phone);
            data.put("code", validCode);
        } catch (JSONException e) {
            log.d(e);
        }
        String url = SignMaker.getSignUrl(data, checkSMSUrl, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url+",httpCode:"+httpCode+",response:"+response);
                if (httpCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("code");
                        switch (code){
                            case -3:root.showError(errorHolder,tvError,getString(ResUtil.getString("mtp_register_phone_errTxt_rule2")));
                                break;
                            // reg is called synchronously inside this callback, so its request
                            // starts before the hide at the end of this handler runs.
                            case 0:errorHolder.setVisibility(View.INVISIBLE);
                                loadingDialog.hide();
                                reg(phone,pwd,validCode);
                                break;
                            default:root.showError(errorHolder,tvError,json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        log.d(e);
                        root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                    }
                } else {
                    // Any non-200 status shows the connection-failure dialog here, unlike the
                    // send-SMS handler, which stays silent.
                    log.d("network::connect failure.");
                    root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                loadingDialog.hide();
            }
        });

    }
    // Ticks once per second, showing the remaining seconds until the code can be sent again
    private Runnable countDownRunnable=new Runnable() {
        @Override
        public void run() {
            // With a start value N, the ticks show N-1 down to 0 seconds. The next tick takes
            // recLen to -1, resets it to N, restores the label and re-enables the button, so the
            // button unlocks about N+1 seconds after the SMS reply.
            recLen--;
            if(recLen<0){
                recLen=Defines.SMS_COUNT_DOWN_TIME;
                butSendCode.setText(getString(ResUtil.getString("mtp_register_phone_reg_but_send_code_text")));
                butSendCode.setEnabled(true);
            }else {
                log.d("RecLen:"+recLen);
                butSendCode.setText(getString(ResUtil.getString("mtp_user_center_form_send_code_count_down"))+recLen+"s");
                butSendCode.setEnabled(false);
                loadingDialog.hide();
                // Reposts itself only while counting; the reset branch posts nothing, which ends
                // the loop.
                handler.postDelayed(this,1000);
            }
        }
    };

    /**
     * Creates the account once the code has been verified. The password is sent as its MD5 hash,
     * together with pid, device id, channel and from_site taken from the host activity.
     */
    private void reg(String phoneNum,String pwd,String code){
        String regUrl = HttpContants.getUrl(HttpContants.PHONE_REG);
        log.d("onClick::phone_reg->url: " + regUrl);
        loadingDialog.show();
        JSONObject data = new JSONObject();
        try {
            data.put("rid", root.getUserInfo().getRid());
            data.put("acc", phoneNum);
            data.put("pwd", Utils.MD5(pwd));
            data.put("pid", root.getPid());
            data.put("info", Utils.getDeviceId());
            data.put("channel", root.getChannel());
            data.put("from_site", root.getUserInfo().getFromSite());
            data.put("code",code);
        } catch (JSONException e) {
            log.d(e);
        }
        String url = SignMaker.getSignUrl(data, regUrl, 1);
        log.i("network::send " + regUrl);

        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,httpCode:"+httpCode+",response:"+response);
                if (httpCode == 200) {
                    log.d("phone_reg->response: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // Any non-zero code stops here and shows the server's msg; optString gives
                        // an empty string when msg is absent.
                        if (json.getInt("code") != 0) {
                            loadingDialog.hide();
                            root.showError(errorHolder, tvError, json.optString("msg"));
                            return;
                        }
                    } catch (JSONException e) {
                        log.d(e);
                        loadingDialog.hide();
                        root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                        return;
                    }
                    errorHolder.setVisibility(View.INVISIBLE);
                    // When the parent registration fragment reports bind mode, the new account
                    // goes to its bind instead of a login, and this callback does not hide the
                    // loading dialog on that path.
                    if (tabRoot.getBindStatus()) {
                        tabRoot.bind(account, password, errorHolder, tvError);
                        return;
                    }
                    // Login sends the same MD5 hash that registration sent. Both callbacks hide
                    // the dialog, and only the success one saves the account and hashed password
                    // through MtCore.
                    final String encodePwd=Utils.MD5(password);
                    MtCore.instance().innerLogin(account, encodePwd,
                            root.getContext(), new Func1<String, Void>() {
                                @Override
                                public Void call(String s) {
                                    loadingDialog.hide();
                                    MtCore.instance().saveLoginAccount(root.getContext(), encodePwd, account);
                                    return null;
                                }
                            }, new Func1<String, Void>() {
                                @Override
                                public Void call(String s) {
                                    loadingDialog.hide();
                                    return null;
                                }
                            });
                } else {
                    loadingDialog.hide();
                    log.d("network::connect failure.");
                    root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        log.i("...destroy");
        // Removes any pending countdown tick so none runs against the views of a destroyed
        // fragment.
        handler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }
}
