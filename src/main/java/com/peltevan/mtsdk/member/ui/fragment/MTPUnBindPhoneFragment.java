/*
 * Lets the user remove the phone number bound to their account. It shows the account name and the
 * bound number, requests an SMS code for that number, then submits the code to unbind it. onCreate
 * takes the host activity, its loading dialog and the phone number, and onCreateView inflates the
 * layout, finds the views, fills them and wires the listeners. Both network actions put their
 * parameters in a JSONObject, pass it to SignMaker to build a GET URL, and map the response "code"
 * to a message shown in the shared error holder. A successful code request starts a one-second
 * countdown on a Handler, and onDestroy removes that countdown.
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

public class MTPUnBindPhoneFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Host activity, cast in onCreate. The fragment only works inside MTPUsercenterRootAty,
     * because a different activity makes that cast throw.
     */
    private MTPUsercenterRootAty root;
    /**
     * Loading dialog owned by the activity. It is shown while a request is pending and hidden on
     * every response path and on each countdown tick.
     */
    private Dialog loadingDialog;
    private Handler handler;
    private LinearLayout errorHolder;
    private TextView tvError;
    private TextView tvAccount;
    private TextView tvBindPhone;
    private EditText etValidCode;
    private Button btnSendCode;
    private Button btnSubmit;

    /**
     * Seconds left before the send button is enabled again. It starts at
     * Defines.SMS_COUNT_DOWN_TIME and is reset to that value when the countdown ends, so a later
     * request starts from the full count.
     */
    private int recLen;
    private MTPLog log = MTPLog.getInstance();
    /**
     * Static, so every instance of this fragment shares the number most recently read in onCreate.
     * Both requests send this value, not anything the user typed.
     */
    private static String phoneNum;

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

    /**
     * Ticks once per second after a successful code request. If SMS_COUNT_DOWN_TIME were 3, the
     * button would show 2s, 1s and 0s while disabled; on the fourth tick recLen reaches -1, is
     * reset to 3, and the button gets its send label back and is enabled.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            recLen--;
            if (recLen < 0) {
                recLen = Defines.SMS_COUNT_DOWN_TIME;
                btnSendCode.setText(getString(ResUtil
                        .getString("mtp_register_phone_reg_but_send_code_text")));
                btnSendCode.setEnabled(true);
            } else {
                log.d("RecLen:" + recLen);
                btnSendCode.setText(getString(ResUtil
                        .getString("mtp_user_center_form_send_code_count_down")) +
                        recLen + "s");
                btnSendCode.setEnabled(false);
                loadingDialog.hide();
                // Reposts itself until recLen drops below zero. onDestroy removes it so that no
                // tick touches views after the fragment is destroyed.
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
        // getActivity is read here, so onCreate must run while the fragment is attached to that
        // activity.
        root = (MTPUsercenterRootAty) getActivity();
        loadingDialog = root.getHugDialogObj();
        handler = new Handler();
        recLen = Defines.SMS_COUNT_DOWN_TIME;
        phoneNum = root.getUserInfo().getPhone();
        log.i("phoneNum->" + phoneNum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(
                ResUtil.getLayout("mtp_usercenter_fragment_unbind_phone"), container,
                false);

        // Passes every touch on the root view to the activity. Returning false leaves the event
        // unconsumed, so child views still get it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                root.onTouchEvent(motionEvent);
                return false;
            }
        });

        initView(view);
        initData();
        initEvent();

        return view;
    }

    private void initView(View view) {
        // Makes the inflated view fill its parent RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);

        RelativeLayout centerAreaContent = (RelativeLayout) view.
                findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        // The activity builds the title view from a resource name, and it is placed in the title
        // bar's center container.
        centerAreaContent.addView(root.setBoxTitle("mtp_content_title_user_center_unbind_security_phone",
                view.getContext()));

        errorHolder = (LinearLayout) view
                .findViewById(ResUtil.getId("ll_error_holder"));
        tvError = (TextView) view.findViewById(ResUtil.getId("tv_error_tips"));
        tvAccount = (TextView) view.findViewById(ResUtil.getId("tv_user_account"));
        tvBindPhone = (TextView) view.findViewById(ResUtil.getId("tv_old_bind_phone"));
        etValidCode = (EditText) view.findViewById(ResUtil.getId("et_valid_code"));
        btnSendCode = (Button) view.findViewById(ResUtil.getId("but_send_code"));
        btnSubmit = (Button) view.findViewById(ResUtil.getId("but_submit"));

        // componentBackName and componentCloseName come from BaseFragment. Back returns to the
        // previous screen in the activity, and close finishes the whole activity.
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
        tvAccount.setText(root.getGuluUserInfo().getUsername());
        tvBindPhone.setText("(" + root.formatPhoneNum(phoneNum) + ")");
    }

    @Override
    protected void initEvent() {
        // etValidCode 失焦
        etValidCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Checks the code only when the field loses focus, so the error appears after the
                // user leaves the field and not while typing.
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
        // View ids are looked up by resource name through ResUtil, so the ids are compared at
        // runtime, not as switch constants.
        if (view.getId() == ResUtil.getId("but_send_code")) {
            sendCode(phoneNum);
            // Clears any old code so that the one submitted belongs to the new SMS.
            etValidCode.setText("");
        } else if (view.getId() == ResUtil.getId("but_submit")) {
            submit(phoneNum, etValidCode.getText().toString().trim());
        }
    }

    /**
     * Accepts exactly 11 characters starting with "1", for example "1" followed by ten digits; any
     * other length or first character shows the rule1 error. It only shows or hides the error:
     * callers go on with their request whatever the result.
     */
    private void validPhone(String phone) {
        if (phone.length() != 11 || !phone.startsWith("1")) {
            root.showError(errorHolder, tvError, getString(ResUtil
                    .getString("mtp_user_center_form_errTxt_rule1")));
        } else {
            errorHolder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Accepts any 6-character string and does not check for digits. It only shows or hides the
     * message, like validPhone.
     */
    private void validCode(String code) {
        if (code.length() != 6) {
            root.showError(errorHolder, tvError, getString(ResUtil
                    .getString("mtp_user_center_form_errTxt_rule2")));
        } else {
            errorHolder.setVisibility(View.INVISIBLE);
        }
    }

    private void sendCode(String phone) {
        validPhone(phone);

        String sendSMSUrl = HttpContants.getUrl(HttpContants.UNBIND_PHONE_SMS);
        log.d("onClick::unbind_phone_send_code->url: " + sendSMSUrl);

        // Disabled at once so the user cannot send a second request while this one is pending. It
        // stays disabled on success, where the countdown enables it again later.
        btnSendCode.setEnabled(false);
        loadingDialog.show();

        // build request data
        JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
            data.put("phone", phone);
        } catch (JSONException e) {
            log.d(e);
        }

        String url = SignMaker.getSignUrl(data, sendSMSUrl, 1);
        log.i("network::send " + url);

        // The handler has three outcomes. On HTTP 200 with code 0 it returns before the final
        // re-enable and the countdown takes over. An HTTP 200 with another code shows a mapped
        // error or the server's "msg". Any other HTTP status shows a network-failure dialog.
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response)
                    throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode
                        + ",response:" + response);
                if (httpCode == 200) {
                    log.d("unbind_phone_send_code->response: " + response);
                    try {
                        // A body that is no JSON or has no "code" goes to the catch below, and the
                        // button is re-enabled after it.
                        JSONObject rvJSON = new JSONObject(response);
                        // Clears any earlier error before the new code is checked, so only this
                        // response's message can appear.
                        errorHolder.setVisibility(View.INVISIBLE);
                        int code = rvJSON.getInt("code");
                        switch (code) {
                            case 0: // success
                                loadingDialog.hide();
                                // The first tick is posted one second later, so the count starts
                                // one second after the response.
                                root.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.postDelayed(countDownRunnable, 1000);
                                    }
                                });
                                return;
                            case -1:
                                root.showError(errorHolder, tvError, getString(ResUtil
                                        .getString("mtp_user_center_form_errTxt_rule8")));
                                break;
                            case -2:
                                root.showError(errorHolder, tvError, getString(ResUtil
                                        .getString("mtp_user_center_form_errTxt_rule4")));
                                break;
                            case -6:
                                root.showError(errorHolder, tvError, getString(ResUtil
                                        .getString("mtp_user_center_form_errTxt_rule5")));
                                break;
                            default:
                                root.showError(errorHolder,
                                        tvError, rvJSON.optString("msg"));
                                break;
                        }
                    } catch (JSONException e) {
                        log.d(e);
                        root.showMTDialog("", getString(ResUtil
                                .getString("tips_network_connection_failure")), "", null);
                    }
                } else {
                    log.d("network::connect failure.");
                    root.showMTDialog("", getString(ResUtil
                            .getString("tips_network_connection_failure")), "", null);
                }
                btnSendCode.setEnabled(true);
                loadingDialog.hide();
            }
        });
    }

    /**
     * Runs both checks to show any error, then sends the request whatever they found.
     */
    private void submit(String phone, String code) {
        validPhone(phone);
        validCode(code);

        String unbindPhoneUrl = HttpContants.getUrl(HttpContants.UNBIND_PHONE);
        log.d("onClick::unbind_phone->url: " + unbindPhoneUrl);

        // Disables both buttons so that no new code request or second submit can start while the
        // unbind request is pending.
        btnSendCode.setEnabled(false);
        btnSubmit.setEnabled(false);
        loadingDialog.show();

        // build request data
        JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
            data.put("phone", phone);
            data.put("code", code);
        } catch (JSONException e) {
            log.d(e);
        }

        String url = SignMaker.getSignUrl(data, unbindPhoneUrl, 1);
        log.i("network::send " + url);

        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response)
                    throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode
                        + ",response:" + response);
                if (httpCode == 200) {
                    log.d("unbind_phone->response: " + response);
                    try {
                        JSONObject rvJSON = new JSONObject(response);
                        errorHolder.setVisibility(View.INVISIBLE);
                        int code = rvJSON.getInt("code");
                        switch (code) {
                            case 0: // success
                                loadingDialog.hide();
                                // Clears the phone held by the activity's user info so that other
                                // screens see the account as unbound. The method then returns, so
                                // the buttons stay disabled while the activity moves to its
                                // notification screen.
                                root.getUserInfo().setPhone("");
                                root.jumpNotifyFragment("n2", 0, getString(ResUtil
                                        .getString("mtp_user_center_notify_unbind_phone_success")));
                                return;
                            case -1:
                                root.showError(errorHolder, tvError, getString(ResUtil
                                        .getString("mtp_user_center_form_errTxt_rule1")));
                                break;
                            case -3:
                                root.showError(errorHolder, tvError, getString(ResUtil
                                        .getString("mtp_user_center_form_errTxt_rule6")));
                                break;
                            // Unlike the negative codes above, this one maps a large positive
                            // server code to its own message.
                            case 91004:
                                root.showError(errorHolder, tvError, getString(ResUtil
                                        .getString("mtp_user_center_form_errTxt_rule7")));
                                break;
                            default:
                                root.showError(errorHolder,
                                        tvError, rvJSON.optString("msg"));
                                break;
                        }
                    } catch (JSONException e) {
                        log.d(e);
                        root.showMTDialog("", getString(ResUtil
                                .getString("tips_network_connection_failure")), "", null);
                    }
                } else {
                    log.d("network::connect failure.");
                    root.showMTDialog("", getString(ResUtil
                            .getString("tips_network_connection_failure")), "", null);
                }
                // Reached on every path other than success, including JSON errors and HTTP
                // failures, so the user can retry.
                btnSendCode.setEnabled(true);
                btnSubmit.setEnabled(true);
                loadingDialog.hide();
            }
        });
    }

    @Override
    public void onDestroy() {
        log.i("...destroy");
        // Removes the pending countdown before the fragment is destroyed, so no tick runs
        // afterwards to touch btnSendCode or loadingDialog.
        handler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }

}
