/*
 * Drives the phone-verification step of password recovery: the user supplies a phone number, or it
 * arrives prefilled in the fragment arguments, then requests an SMS code and submits the six-digit
 * code. Clicks on both buttons go through onClick, which validates the input and calls sendCode or
 * checkCode. The sendCode reply comes back to this fragment's onResponse, which starts a
 * one-second resend countdown on success. The checkCode reply goes to its own anonymous handler,
 * which on success asks the host activity to open the reset screen. The host MTPPassportRootAty
 * supplies the shared loading dialog, error display, rid and navigation, so onCreate must run
 * before any view or click code.
 */
package com.peltevan.mtsdk.passport.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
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
import com.peltevan.mtsdk.common.config.Defines;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPFindPasswordByPhoneFragment extends BaseFragment implements View.OnClickListener, HttpResponseHandler {
    private MTPLog log = MTPLog.getInstance();
    /**
     * Shared dialog taken from the host activity; it is shown before each request and hidden on
     * every response path and on each countdown tick.
     */
    private Dialog loadingDialog;
    private Button butSendCode, butNext;
    private EditText etPhoneNum, etValidCode;
    private TextView tvError;
    private LinearLayout errorHolder;
    /**
     * Seconds left before the send button comes back; it is set to Defines.SMS_COUNT_DOWN_TIME in
     * onCreate and again whenever the countdown finishes.
     */
    private int recLen;
    /**
     * Created in onCreate, so it is bound to the looper of the thread running that lifecycle call,
     * and it carries the countdown ticks.
     */
    private Handler handler;


    /**
     * Holds whichever regex onClick compiled last; it is recompiled on each click and not used
     * elsewhere.
     */
    private Pattern pattern;

    private MTPPassportRootAty root;

    //临时数据
    private static String account, phoneNum;

    /**
     * Back and close are attached to the title bar in initView; close marks the exit as
     * user-initiated before finishing the host activity.
     */
    private View.OnClickListener onBackEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            root.goBack();
        }
    };

    private View.OnClickListener onCloseEvt = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            root.setUserClose(true);
            root.finish();
        }
    };

    /**
     * account and phoneNum are static and shared by every instance of this fragment, so they are
     * cleared here before initData refills them from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");

        root = (MTPPassportRootAty) getActivity();
        loadingDialog = root.getHugDialogObj();
        handler = new Handler();
        recLen = Defines.SMS_COUNT_DOWN_TIME;
        account = "";
        phoneNum = "";
    }

    /**
     * initData and initEvent use the widgets that initView looks up, so the three calls must keep
     * this order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_fragment_find_pwd_by_phone"), container, false);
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

    /**
     * Each run shows the remaining seconds and reposts itself. If the start value were 3, the
     * label would read 2s, 1s and 0s on successive seconds; on the fourth run recLen drops to -1,
     * is reset, the label is restored, the button is re-enabled and nothing more is posted.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            recLen--;
            if (recLen < 0) {
                recLen = Defines.SMS_COUNT_DOWN_TIME;
                butSendCode.setText(getString(ResUtil.getString("mtp_register_phone_reg_but_send_code_text")));
                butSendCode.setEnabled(true);
            } else {
                log.d("RecLen:" + recLen);
                butSendCode.setText(getString(ResUtil.getString("mtp_user_center_form_send_code_count_down")) + recLen + "s");
                butSendCode.setEnabled(false);
                loadingDialog.hide();
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 初始化组件
     */
    private void initView(View view) {
        // Stretches the inflated root to fill its RelativeLayout parent, then inserts the shared
        // title view into the title container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        //设置标题并填充
        ((RelativeLayout)view.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName))).addView(root.setBoxTitle("mtp_content_title_find_pwd_by_phone", view.getContext()));

        //设置返回和关闭事件
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);

        // Widget ids are resolved by name through ResUtil, so the layout must declare these exact
        // names.
        butSendCode = (Button) view.findViewById(ResUtil.getId("but_send_code"));
        butNext = (Button) view.findViewById(ResUtil.getId("but_next"));
        etPhoneNum = (EditText) view.findViewById(ResUtil.getId("et_phone_num"));
        etValidCode = (EditText) view.findViewById(ResUtil.getId("et_valid_code"));
        tvError = (TextView) view.findViewById(ResUtil.getId("tv_error_tips"));
        errorHolder = (LinearLayout) view.findViewById(ResUtil.getId("ll_error_holder"));
    }

    /**
     * Without arguments, account and phone stay empty and the field stays editable. A missing
     * "phone" key yields null, which TextUtils.isEmpty treats as empty, so the field stays
     * editable and onClick replaces phoneNum before matching it.
     */
    @Override
    protected void initData() {
        Bundle receiveArgs = getArguments();

        if (receiveArgs != null) {
            account = receiveArgs.getString("account");
            phoneNum = receiveArgs.getString("phone");
            log.i("find_password_choose_way::account->" + account);
        }

        // A known phone is locked into the field, and onClick then uses phoneNum instead of
        // reading the field.
        if(!TextUtils.isEmpty(phoneNum)) {
            etPhoneNum.setEnabled(false);
            etPhoneNum.setText(phoneNum);
        }
    }

    @Override
    protected void initEvent() {
        butSendCode.setOnClickListener(this);
        butNext.setOnClickListener(this);
    }

    /**
     * Handles only the sendCode reply; checkCode supplies its own handler.
     */
    @Override
    public void onResponse(String url, int httpCode, String response) throws JSONException{
        if (httpCode == 200) {
            try {
                JSONObject json = new JSONObject(response);

                int code = json.getInt("code");
                // The listed negative codes map to local error texts, and any other non-zero code
                // shows the server's msg text.
                switch (code) {
                    case -6:
                        root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule5")));
                        break;
                    case -2:
                        root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule4")));
                        break;
                    case -1:
                        root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule3")));
                        break;
                    case 0:
                        errorHolder.setVisibility(View.INVISIBLE);

                        loadingDialog.hide();
                        // The first tick runs one second after success, and the runnable then
                        // reposts itself every second.
                        root.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(countDownRunnable, 1000);
                            }
                        });

                        break;
                    default:
                        root.showError(errorHolder, tvError, json.getString("msg"));
                        break;
                }
            } catch (JSONException e) {
                log.d(e);
                root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
            }
        } else {
            log.d("network::connect failure.");
            root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);

        }
        // Runs after every branch, so a failed send can be retried; on success the first countdown
        // tick disables the button again a second later.
        butSendCode.setEnabled(true);
        loadingDialog.hide();
    }

    /**
     * Both buttons share this handler, and the phone check runs first, so neither action goes
     * ahead without a valid phone.
     */
    @Override
    public void onClick(View view) {
        String validCode;

        // 手机号未预先传入时，每次都从输入框读取
        if(etPhoneNum.isEnabled()) {
            phoneNum = etPhoneNum.getText().toString().trim();
        }

        //验证输入
        pattern = Pattern.compile("^0?(1)[0-9]{10}$");
        if (!pattern.matcher(phoneNum).matches()) {
            root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_phone_errTxt_rule0")));
            return;
        }

        //发送验证码
        if (view.getId() == ResUtil.getId("but_send_code")) {
            sendCode(phoneNum);
        } else if (view.getId() == ResUtil.getId("but_next")) {
            validCode = etValidCode.getText().toString().trim();
            // Exactly six digits: "12345" and "1234567" both fail, as does any letter.
            pattern = Pattern.compile("^\\d{6}$");
            if (!pattern.matcher(validCode).matches()) {
                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_phone_errTxt_rule1")));
                return;
            } else {
                checkCode(phoneNum, validCode);
            }
        }
    }


    /**
     * Disables resend until onResponse re-enables it, blocking repeat taps while the request is
     * pending. A failed put is only logged, and the request still goes out with whichever fields
     * were set.
     */
    private void sendCode(String phone) {
        String sendSMSUrl = HttpContants.getUrl(HttpContants.FIND_PWD_SEND_SMS);
        log.d("onClick::find_pwd_phone_send_sms->url: " + sendSMSUrl);
        loadingDialog.show();

        butSendCode.setEnabled(false);

        //发送请求
        JSONObject data = new JSONObject();
        try {
            data.put("rid", root.getUserInfo().getRid());
            data.put("phone", phone);
            data.put("acc", account);

        } catch (JSONException e) {
            log.d(e);
        }
        // Signs the parameters into the request URL; the reply arrives at this fragment's
        // onResponse.
        String url = SignMaker.getSignUrl(data, sendSMSUrl, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, this);
    }

    /**
     * Checks the entered code with the server; validCode is final because the anonymous handler
     * forwards it on success.
     */
    private void checkCode(String phone, final String validCode) {
        String checkSMSUrl = HttpContants.getUrl(HttpContants.FIND_PWD_CHECK_SMS);
        log.d("onClick::find_pwd_phone_check_sms->url: " + checkSMSUrl);
        loadingDialog.show();

        //发送请求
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
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                if(httpCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);

                        int code = json.getInt("code");
                        switch (code) {
                            // Code -3 gets its own local message; other non-zero codes show the
                            // server's msg.
                            case -3:
                                //验证码错误
                                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_phone_errTxt_rule2")));
                                break;
                            case 0:
                                errorHolder.setVisibility(View.INVISIBLE);
                                loadingDialog.hide();
                                // Forwards the account from the arguments and the checked code;
                                // the phone itself is not passed on.
                                root.jumpPhoneResetPasswordFragment("reset_password", account, validCode);
                                break;
                            default:
                                root.showError(errorHolder, tvError, json.getString("msg"));
                                break;
                        }
                    } catch (JSONException e) {
                        log.d(e);
                        root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                    }
                } else {
                    log.d("network::connect failure.");
                    root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                // Runs on every path, so the dialog never stays up after a reply.
                loadingDialog.hide();
            }
        });
    }

    @Override
    public void onDestroy() {
        log.i("...destroy");

        // Drops any pending tick so the runnable never touches the button after the fragment is
        // destroyed.
        handler.removeCallbacks(countDownRunnable);

        super.onDestroy();
    }
}
