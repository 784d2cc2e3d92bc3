/*
 * Runs the bind-phone screen of the user center: it shows the current account name, checks the
 * phone and code fields locally when they lose focus, asks the server to send an SMS code, then
 * submits the phone and code to bind them. onCreate takes the host activity, its shared loading
 * dialog, a Handler and the countdown start value. onCreateView then runs initView, initData and
 * initEvent in that order. Both buttons go through onClick to sendCode or submit, and each sends a
 * signed GET whose response code picks an error string or a success path. A successful sendCode
 * starts countDownRunnable, which ticks once a second through the Handler until it resets, and
 * onDestroy removes any pending tick.
 */
package com.peltevan.mtsdk.member.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPBindPhoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shown by root.showError and hidden with INVISIBLE, so the error row keeps its layout space
     * and the form does not shift.
     */
    private LinearLayout errorHolder;
    private TextView tvError;
    private TextView tvAccount;
    private EditText etPhone;
    private EditText etValidCode;
    private Button btnSendCode;
    private Button btnSubmit;

    /**
     * Borrowed from the host activity rather than created here; shown before each request and
     * hidden when the response is handled or the countdown ticks.
     */
    private Dialog loadingDialog;

    private MTPLog log = MTPLog.getInstance();

    /**
     * Host activity; the fragment relies on it for navigation, user info, dialogs and error
     * display.
     */
    private MTPUsercenterRootAty root;

    private Handler handler;
    /**
     * Seconds left on the resend countdown; decremented by countDownRunnable and restored to
     * Defines.SMS_COUNT_DOWN_TIME when it drops below zero.
     */
    private int recLen;

    private View.OnClickListener onBackEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            root.goBack();
        }
    };

    private View.OnClickListener onCloseEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            root.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
        // The cast throws ClassCastException if the fragment is attached to any other activity,
        // and it must come before the next line, which reads the dialog from root.
        root = (MTPUsercenterRootAty) getActivity();
        loadingDialog = root.getHugDialogObj();
        // Created during onCreate, so the Handler binds to the thread running onCreate and
        // countdown ticks run there.
        handler = new Handler();
        recLen = Defines.SMS_COUNT_DOWN_TIME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_bind_phone"), container, false);
        // Touches are passed to the activity, and returning false lets the event continue to the
        // child views.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                root.onTouchEvent(motionEvent);
                return false;
            }
        });
        // initView must run first because initData and initEvent dereference the widget fields it
        // assigns.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    private void initView(View view) {
        // Forces the inflated root to fill its parent using RelativeLayout params.
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);

        ((RelativeLayout) view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName))).
                addView(root.setBoxTitle("mtp_content_title_user_center_modify_security_phone", view.getContext()));
        errorHolder = (LinearLayout) view.findViewById(ResUtil.getId("ll_error_holder"));
        tvError = (TextView) view.findViewById(ResUtil.getId("tv_error_tips"));
        tvAccount = (TextView) view.findViewById(ResUtil.getId("tv_user_account"));
        etPhone = (EditText) view.findViewById(ResUtil.getId("et_phone_num"));
        etValidCode = (EditText) view.findViewById(ResUtil.getId("et_valid_code"));
        btnSendCode = (Button) view.findViewById(ResUtil.getId("but_send_code"));
        btnSubmit = (Button) view.findViewById(ResUtil.getId("but_submit"));

        // Puts focus on the phone field and asks the activity to show the soft keyboard.
        root.focusAndShowInput(etPhone);
        // componentBackName and componentCloseName come from BaseFragment.
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    @Override
    public void onPause() {
        super.onPause();
        log.d("onPause");
    }

    @Override
    protected void initData() {
        // Also called from onResume, so the account name is read again from root each time the
        // fragment returns to the foreground.
        tvAccount.setText(root.getGuluUserInfo().getUsername());
    }

    @Override
    protected void initEvent() {
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves the field, not on each keystroke.
                if (!hasFocus) {
                    validPhone(((TextView) v).getText().toString());
                }
            }
        });
        etValidCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validCode(((TextView) view).getText().toString());
                }
            }
        });
        btnSendCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResUtil.getId("but_send_code")) {
            sendCode(etPhone.getText().toString().trim());
            // Clears any earlier code after a new one is requested, so the stale value is not
            // submitted with the new request.
            etValidCode.setText("");
        } else if (view.getId() == ResUtil.getId("but_submit")) {
            submit(etPhone.getText().toString().trim(), etValidCode.getText().toString().trim());
        }
    }

    private void validPhone(String phone) {
        // Accepts exactly 11 characters beginning with "1": "13800000000" passes, while
        // "1380000000" (10 chars) or "23800000000" fails. Only the length and first char are
        // checked, so letters after the "1" still pass.
        if ((phone.length() != 11) || !phone.startsWith("1")) {
            root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule1")));
        } else {
            errorHolder.setVisibility(View.INVISIBLE);
        }
    }

    private void validCode(String code) {
        // Requires exactly six characters; their content is not checked.
        if (code.length() != 6) {
            root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule2")));
        } else {
            errorHolder.setVisibility(View.INVISIBLE);
        }
    }

    private void sendCode(String phone) {
        validPhone(phone);

        String sendSMSUrl = HttpContants.getUrl(HttpContants.BIND_PHONE_SMS);
        log.d("onClick::bind_phone_send_code->url: " + sendSMSUrl);
        // The send button stays disabled until the response arrives; it is re-enabled on every
        // path except success, where the countdown controls it instead.
        btnSendCode.setEnabled(false);
        loadingDialog.show();

        JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
            data.put("phone", phone);
        } catch (JSONException e) {
            log.d(e);
        }
        // The JSON fields and the base URL are combined into one signed request URL.
        String url = SignMaker.getSignUrl(data, sendSMSUrl, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                // Any non-200 status skips body parsing and shows the generic network-failure
                // dialog.
                if (httpCode == 200) {
                    log.d("bind_phone_send_code->response: " + response);
                    try {
                        JSONObject rvJSON = new JSONObject(response);
                        // Clears any previous error first; each failing case below shows its own
                        // message again.
                        errorHolder.setVisibility(View.INVISIBLE);
                        int code = rvJSON.getInt("code");
                        switch (code) {
                            case -6:
                                etPhone.requestFocus();
                                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule5")));
                                break;
                            case -2:
                                etPhone.requestFocus();
                                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule4")));
                                break;
                            case -1:
                                etPhone.requestFocus();
                                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule3")));
                                break;
                            // Success returns early, skipping the re-enable at the end, so the
                            // button stays disabled and the first countdown tick runs one second
                            // later.
                            case 0:
                                errorHolder.setVisibility(View.INVISIBLE);
                                loadingDialog.hide();
                                root.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.postDelayed(countDownRunnable, 1000);
                                    }
                                });
                                return;
                            // Unlisted codes show the server's "msg" field; optString yields an
                            // empty string when the field is absent.
                            default:
                                etPhone.requestFocus();
                                root.showError(errorHolder, tvError, rvJSON.optString("msg"));
                                break;
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON or lacks an integer "code" is reported as
                        // a network failure, the same as a non-200 status.
                        log.d(e);
                        root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                    }
                } else { //http请求出错
                    log.d("network::connect failure.");
                    root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                // Reached after every error outcome; only case 0 returns before this point.
                btnSendCode.setEnabled(true);
                loadingDialog.hide();
            }
        });
    }

    private void submit(String phone, String vcode) {
        validPhone(phone);
        validCode(vcode);
        String bindPhoneUrl = HttpContants.getUrl(HttpContants.BIND_PHONE);
        log.d("onClick::bind_phone->url: " + bindPhoneUrl);
        // Both buttons are locked while the bind request is pending, so neither a resend nor a
        // second submit can start.
        btnSendCode.setEnabled(false);
        btnSubmit.setEnabled(false);
        loadingDialog.show();

        JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
            data.put("phone", phone);
            // The SMS code is sent as "code" alongside the login key and phone.
            data.put("code", vcode);
        } catch (JSONException e) {
            log.d(e);
        }
        String url = SignMaker.getSignUrl(data, bindPhoneUrl, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                if (httpCode == 200) {
                    log.d("bind_phone->response: " + response);
                    try {
                        JSONObject rvJSON = new JSONObject(response);
                        errorHolder.setVisibility(View.INVISIBLE);
                        int code = rvJSON.getInt("code");
                        switch (code) {
                            case -3:
                                etPhone.requestFocus();
                                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule6")));
                                break;
                            case 91004:
                                etPhone.requestFocus();
                                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule7")));
                                break;
                            case -1:
                                etPhone.requestFocus();
                                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule1")));
                                break;
                            // Success stores the formatted number on the cached user info and
                            // moves to the notify fragment, returning early so the buttons stay
                            // disabled on the screen being left.
                            case 0:
                                loadingDialog.hide();
                                root.getUserInfo().setPhone(root.formatPhoneNum(phone));
                                root.jumpNotifyFragment("n1", 0, getString(ResUtil.getString("mtp_user_center_notify_bind_phone_success")));
                                return;
                            default:
                                etPhone.requestFocus();
                                // As in sendCode, unrecognised codes show the server's own message
                                // text.
                                root.showError(errorHolder, tvError, rvJSON.optString("msg"));
                                break;
                        }
                    } catch (JSONException e) {
                        log.d(e);
                        root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                    }
                } else { //http请求出错
                    log.d("network::connect failure.");
                    root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                // Restores both buttons and hides the dialog after every non-success outcome.
                btnSendCode.setEnabled(true);
                btnSubmit.setEnabled(true);
                loadingDialog.hide();
            }
        });
    }

    @Override
    public void onDestroy() {
        log.i("...destroy");
        // Removes pending ticks so the runnable does not update buttons or the dialog after the
        // fragment is destroyed.
        handler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }

    /**
     * Self-rescheduling timer: if SMS_COUNT_DOWN_TIME were 60, the first tick shows 59s and the
     * sixty-first tick finds recLen at -1. That tick resets the count and restores the label, so
     * the button unlocks about 61 seconds after the success response.
     */
    private Runnable countDownRunnable = new Runnable() {
        public void run() {
            recLen--;
            if (recLen < 0) {
                // Resetting here lets the next successful send start a full countdown again.
                recLen = Defines.SMS_COUNT_DOWN_TIME;
                btnSendCode.setText(getString(ResUtil.getString("mtp_register_phone_reg_but_send_code_text")));
                btnSendCode.setEnabled(true);
            } else {
                log.d("RecLen:" + recLen);
                btnSendCode.setText(getString(ResUtil.getString("mtp_user_center_form_send_code_count_down")) + recLen + "s");
                // Re-disabling on each tick keeps the button locked for the whole countdown.
                btnSendCode.setEnabled(false);
                loadingDialog.hide();
                // Posts this same runnable one second later, continuing the loop until the reset
                // branch stops posting.
                handler.postDelayed(this, 1000);
            }
        }
    };
}
