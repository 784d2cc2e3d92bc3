/*
 * Lets a signed-in user bind a security email address to their account: the screen shows the
 * account name, filters what is typed into the mail field, checks the address locally and then
 * sends a signed GET request whose result code decides between an error message and a jump to a
 * notice screen. The hosting activity must be MTPUsercenterRootAty; it supplies the user info, the
 * loading dialog, error display, navigation and the title view. onCreate must run before
 * onCreateView, because onCreateView and its helpers use root. A tap on submit runs onClick, then
 * submit, then validInput, then the HTTP call and onResponse.
 */
package com.peltevan.mtsdk.member.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPBindMailFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout errorHolder;
    private TextView tvError;
    private TextView tvAccount;
    private EditText etMail;
    private Button btnSubmit;

    private MTPUsercenterRootAty root;
    private MTPLog log = MTPLog.getInstance();
    private Dialog loadingDialog;

    /**
     * Removes every space as soon as it is typed or pasted: "ab c" is split into ["ab","c"] and
     * written back as "abc". Writing the text back fires this watcher again, but the new text
     * holds no space, so the loop stops after one pass.
     */
    public TextWatcher textWatcherNoBlankRule = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (charSequence.toString().contains(" ")) {
                String[] parts = charSequence.toString().split(" ");
                String noBlank = "";
                for (int j = 0; j < parts.length; j++) {
                    noBlank += parts[j];
                }
                etMail.setText(noBlank);
                // Puts the cursor at the offset where the change began, so after a space is
                // dropped typing carries on from that point rather than jumping to the start.
                etMail.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * 返回后退键事件
     */
    private View.OnClickListener onBackEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            root.goBack();
        }
    };

    private View.OnClickListener onCloseEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            root.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
        // The cast fails with ClassCastException if the fragment is hosted by any other activity;
        // the loading dialog is borrowed from that activity rather than created here.
        this.root = (MTPUsercenterRootAty) getActivity();
        this.loadingDialog = root.getHugDialogObj();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_bind_mail"), container, false);
        // Forwards touches to the activity and returns false, so the touch is not consumed and
        // child views still receive it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                root.onTouchEvent(motionEvent);
                return false;
            }
        });
        // initView must come first, since initData and initEvent use the views it looks up.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    private void initView(View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);

        RelativeLayout boxTitleCenterAreaContainer = (RelativeLayout) view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        // The box title is built by the activity from a string resource name and placed in the
        // shared title container.
        boxTitleCenterAreaContainer.addView(root.setBoxTitle("mtp_content_title_user_center_bind_security_mail", view.getContext()));

        errorHolder = (LinearLayout) view.findViewById(ResUtil.getId("ll_error_holder"));
        tvError = (TextView) view.findViewById(ResUtil.getId("tv_error_tips"));

        tvAccount = (TextView) view.findViewById(ResUtil.getId("tv_user_account"));

        etMail = (EditText) view.findViewById(ResUtil.getId("et_bind_mail"));

        btnSubmit = (Button) view.findViewById(ResUtil.getId("but_submit"));

        root.focusAndShowInput(etMail);

        // Back returns to the previous screen through root.goBack, while close finishes the whole
        // user-center activity.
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
        // Also called from onResume, so the account name is refreshed each time the screen comes
        // back into view.
        tvAccount.setText(root.getGuluUserInfo().getUsername());
    }

    @Override
    protected void initEvent() {
        // Two watchers share the field: textWatcher trims a trailing non-printable character, and
        // textWatcherNoBlankRule strips spaces.
        etMail.addTextChangedListener(textWatcher);
        btnSubmit.setOnClickListener(this);
        etMail.addTextChangedListener(textWatcherNoBlankRule);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResUtil.getId("but_submit")) {
            submit();
        }
    }


    /**
     * 邮箱格式检查
     */
    private boolean validInput(String mail) {
        boolean valid = false;
        //如果不含@或@在首位，则错误提示
        if (mail.indexOf("@") > 0) {
            String prefix = mail.substring(0, mail.indexOf("@"));
            //如果以@ 切割后前缀小于3位，则错误提示
            if (prefix.length() < 3) {
                etMail.requestFocus();
                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule11")));
            } else if (!Utils.isEmailFormart(mail)) {
                etMail.requestFocus();
                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule11")));
            } else {
                errorHolder.setVisibility(View.INVISIBLE);
                valid = true;
            }
        } else {
            etMail.requestFocus();
            root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule11")));
        }

        return valid;
    }

    private void submit() {
        // The text is trimmed first, so input made only of whitespace counts as empty and gets its
        // own message instead of the format error.
        String mail = etMail.getText().toString().trim();
        if (TextUtils.isEmpty(mail)) {
            root.showError(errorHolder, tvError, getString(ResUtil.getString("tips_user_center_reset_password_is_empty")));
        } else {
            if (validInput(mail)) {
                String bindMailUrl = HttpContants.getUrl(HttpContants.BIND_MAIL);
                log.d("onClick::bind_mail->url: " + bindMailUrl);

                // The button is disabled and the dialog shown before the request starts, so
                // repeated taps can't send duplicate binds while one is pending.
                btnSubmit.setEnabled(false);
                loadingDialog.show();

                JSONObject data = new JSONObject();
                try {
                    // If building the JSON fails, the error is only logged and the request is
                    // still sent with whatever fields were added.
                    data.put("lk", root.getUserInfo().getLk());
                    data.put("email", mail);
                } catch (JSONException e) {
                    log.d(e);
                }
                // The signed URL is built from the lk token and the email, and that URL is what
                // gets requested; bindMailUrl itself is only logged.
                String url = SignMaker.getSignUrl(data, bindMailUrl, 1);
                log.i("network::send " + bindMailUrl);
                HttpUtil.get(url, new HttpResponseHandler() {
                    @Override
                    public void onResponse(String url, int httpCode, String response) throws JSONException {
                        log.i("network::response,httpCode:" + httpCode + ",response:" + response);
                        // An answer that comes after the screen was left has nothing to show on
                        if (!isAdded()) {
                            return;
                        }
                        // Any status other than 200 is reported as a network failure, whatever the
                        // response body holds.
                        if (httpCode == 200) {
                            log.d("bind_mail->response: " + response);
                            try {
                                JSONObject rvJSON = new JSONObject(response);
                                // The previous error is cleared first, so only the message for
                                // this response stays visible.
                                errorHolder.setVisibility(View.INVISIBLE);

                                // If "code" is missing or not a number, getInt throws, and the
                                // catch below shows the network-failure dialog.
                                int code = rvJSON.getInt("code");
                                switch (code) {
                                    case -2:
                                        etMail.requestFocus();
                                        root.showError(errorHolder, tvError, getString( ResUtil.getString("mtp_user_center_form_errTxt_rule13")));
                                        break;
                                    case -1:
                                        etMail.requestFocus();
                                        root.showError(errorHolder, tvError, getString( ResUtil.getString("mtp_user_center_form_errTxt_rule12")));
                                        break;
                                    case 0://宣告成功
                                        loadingDialog.hide();
                                        root.jumpNotifyFragment("n4",0, getString( ResUtil.getString("mtp_user_center_notify_bind_mail_message")));
                                        // Returns before the code that re-enables the button,
                                        // which is not needed because the screen moves on to the
                                        // notice fragment.
                                        return;
                                    default://其他错误
                                        etMail.requestFocus();
                                        // For other codes the server's "msg" text is shown;
                                        // optString gives an empty string if that field is absent.
                                        root.showError(errorHolder, tvError, rvJSON.optString("msg"));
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
                        // Reached after every error outcome, both server-coded and network, so the
                        // user can try again.
                        btnSubmit.setEnabled(true);
                        loadingDialog.hide();
                    }

                });
            }
        }
    }


    /**
     * After each change, checks only the last character: if its code lies outside 33 to 126
     * (printable ASCII without space), it is deleted. For example, "ab" followed by 'é' (233) goes
     * back to "ab". The delete changes the text and calls this watcher again, so a trailing run of
     * such characters is removed one at a time. Text of length 0 or 1 is never checked.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String temp = editable.toString();
                if (temp.length() > 1) {
                    String last = temp.substring(temp.length() - 1, temp.length());
                    int code = last.toCharArray()[0];
                    if (code < 33 || code > 126) {
                        editable.delete(temp.length() - 1, temp.length());
                    }
                }
            } catch (Exception e) {
                // Any failure while filtering is logged and the text is left as it is.
                log.e(e);
            }
        }
    };
}
