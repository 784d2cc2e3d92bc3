/*
 * Lets the signed-in user change their password: it shows the account name, checks the old, new
 * and retyped passwords as they are typed and on submit, then sends MD5 hashes of both passwords
 * with the user's lk value as a signed GET request. The hosting MTPUsercenterRootAty supplies the
 * title bar, error display, loading dialog, user data and navigation, so the fragment must be
 * attached to that activity before onCreate. Text watchers strip unwanted trailing characters, and
 * the focus-loss listeners and submit share validInput. The HTTP callback either hands over to a
 * notify fragment on success or re-enables the button and shows an error.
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

import java.net.HttpURLConnection;

/**
 * 重置密码页面
 */
public class MTPResetPwdFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvAccount, tvError;
    private EditText etOldPwd, etNewPwd, etRetype;
    private Button btnSubmit;
    private LinearLayout errorHolder;

    private MTPLog log = MTPLog.getInstance();
    /**
     * Hosting activity, cast in onCreate; every view, error, dialog and navigation step below goes
     * through it.
     */
    private MTPUsercenterRootAty root;
    /**
     * Loading dialog taken from the activity in onCreate; shown before the request and hidden on
     * every response path.
     */
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        log.d("onCreate");
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        root = (MTPUsercenterRootAty) getActivity();
        loadingDialog = root.getHugDialogObj();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_reset_pwd"), container, false);
        // Forwards touches on the fragment's root view to the activity; returning false lets the
        // view's normal touch handling continue.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                root.onTouchEvent(motionEvent);
                return false;
            }
        });
        // Order matters: initData and initEvent use the widgets that initView looks up, so calling
        // them first would hit null fields.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    private void initView(View view) {
        // 将碎片布局文件添加到 输出容器 中
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName))).addView(root.setBoxTitle("mtp_content_title_user_center_modify_pwd", view.getContext()));

        // find view
        errorHolder = (LinearLayout)view.findViewById(ResUtil.getId("ll_error_holder"));
        tvError = (TextView) view.findViewById(ResUtil.getId("tv_error_tips"));
        tvAccount = (TextView) view.findViewById(ResUtil.getId("tv_user_account"));
        etOldPwd = (EditText) view.findViewById(ResUtil.getId("et_old_pwd"));
        etNewPwd = (EditText) view.findViewById(ResUtil.getId("et_new_pwd"));
        etRetype = (EditText) view.findViewById(ResUtil.getId("et_retype_pwd"));
        btnSubmit = (Button) view.findViewById(ResUtil.getId("but_submit"));

        // This runs before initEvent attaches the focus listeners, so no validation is triggered
        // by this call.
        root.focusAndShowInput(etOldPwd);

        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    private View.OnClickListener onBackEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
    public void onPause() {
        super.onPause();
        log.d("onPause");
    }

    @Override
    protected void initData() {
        // Runs from onCreateView and again from every onResume, so the label follows the
        // activity's current user info.
        tvAccount.setText(root.getGuluUserInfo().getUsername());
    }

    @Override
    protected void initEvent() {
        etOldPwd.addTextChangedListener(textWatcher);
        etNewPwd.addTextChangedListener(textWatcher);
        etRetype.addTextChangedListener(textWatcher);
        // Leaving the old-password field checks only its length (isOld true), so an all-digit old
        // password is allowed.
        etOldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {
                    String oldPwd = ((TextView) view).getText().toString();
                    validInput(oldPwd, true);
                }
            }
        });
        // One listener is shared by the new and retyped fields; isOld false adds the all-digit
        // rule.
        View.OnFocusChangeListener newPasswordFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {
                    String newPwd = ((TextView) view).getText().toString();
                    validInput(newPwd, false);
                }
            }
        };
        etNewPwd.setOnFocusChangeListener(newPasswordFocusChangeListener);
        etRetype.setOnFocusChangeListener(newPasswordFocusChangeListener);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * 监听input组件
     */
    private TextWatcher textWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * 删除最后输入的非可见ASCII字符
         */
        @Override
        public void afterTextChanged(Editable edt) {
            // Only the last character is checked, and only when the text is longer than one
            // character, so a single character is never removed. Each delete edits edt again and
            // re-runs this watcher on the shorter text, so a run of such characters at the end is
            // removed one by one, while ones earlier in the text stay.
            try {
                String temp = edt.toString();
                // safe check
                if(temp.length()>1){
                    String last = temp.substring(temp.length()-1, temp.length());
                    int code = last.toCharArray()[0];
                    // Codes below 33 or above 126 are deleted: a space (32) or a Chinese character
                    // goes, while '!' (33) through '~' (126) stay.
                    if (code < 33 || code > 126) {
                        edt.delete(temp.length()-1, temp.length());
                    }
                }
            } catch(Exception e){
                log.e(e);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Together with the call in onCreateView, initData runs twice when the fragment first
        // appears; it only sets the same label again.
        initData();
    }

    /**
     * 提交
     */
    @Override
    public void onClick(View view) {
        // Compares the clicked view's id with the submit button id resolved through ResUtil; any
        // other click is ignored.
        if(view.getId() == ResUtil.getId("but_submit")){
            submit();
        }
    }

    /**
     * 验证输入密码规则
     * @param password
     * @return
     */
    private boolean validInput(String password, boolean isOld) {
        // Returns true and hides the error row when the password passes; otherwise it shows one
        // message through the activity and returns false. A length of 1 to 5 or over 20 fails
        // rule9, so an empty string passes here, which is why submit tests emptiness first. For
        // new passwords a value that Utils.isNumeric accepts fails rule17: "12345678" is rejected
        // as new but allowed as old, and "abc" fails on length either way.
        boolean result = false;
        if ((password.length() > 0 && password.length() < 6) || password.length() > 20) {
            root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule9")));
        } else if (!isOld && Utils.isNumeric(password)) {
            root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule17")));
        } else {
            errorHolder.setVisibility(View.INVISIBLE);
            result = true;
        }
        return  result;
    }

    /**
     * 提交表单
     */
    private void submit() {
        // All three fields are trimmed, so surrounding spaces count neither in the length checks
        // nor in the hashed value.
        String oldPwd = etOldPwd.getText().toString().trim();
        final String newPwd = etNewPwd.getText().toString().trim();
        String retypePwd = etRetype.getText().toString().trim();

        // Any field that is empty after trimming shows the empty-password message. Otherwise the
        // fields are validated in the order old, new, retyped, and && stops at the first failure,
        // so only that field's message is shown.
        if(!TextUtils.isEmpty(oldPwd) &&
                !TextUtils.isEmpty(newPwd) &&
                !TextUtils.isEmpty(retypePwd)) {

            // valid rules
            if(validInput(oldPwd, true) &&
                    validInput(newPwd, false) &&
                    validInput(retypePwd, false)) {
                // The match check comes after the rule checks, so a mismatch is reported only once
                // both new values are individually valid.
                if (!newPwd.equals(retypePwd)) {
                    root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule10")));
                } else {
                    String modifyPwdUrl = HttpContants.getUrl(HttpContants.MODIFY_OLD_PWD);
                    log.d("onClick::modify_pwd->url: " + modifyPwdUrl);
                    // The button stays disabled and the dialog shown until a response arrives,
                    // which blocks repeat submissions while the request is in flight.
                    btnSubmit.setEnabled(false);
                    loadingDialog.show();

                    JSONObject data = new JSONObject();
                    try {
                        data.put("lk", root.getUserInfo().getLk());
                        // Both passwords go through Utils.MD5 before being added; the same hash of
                        // newPwd is stored locally on success.
                        data.put("oldpwd", Utils.MD5(oldPwd));
                        data.put("newpwd", Utils.MD5(newPwd));
                    } catch (JSONException e) {
                        log.d(e);
                    }

                    String url = SignMaker.getSignUrl(data, modifyPwdUrl, 1);
                    // send request; the signed url carries the password hashes, so only the base url is logged
                    log.i("network::send " + modifyPwdUrl);
                    HttpUtil.get(url, new HttpResponseHandler() {
                        @Override
                        public void onResponse(String url, int httpCode, String response) throws JSONException {
                            log.i("network::response,httpCode:" + httpCode + ",response:" + response);
                            // Only HTTP 200 is parsed; any other status shows the network-failure
                            // dialog.
                            if (httpCode == HttpURLConnection.HTTP_OK) {
                                log.d("modify_pwd->response: " + response);
                                try {
                                    JSONObject rvJSON = new JSONObject(response);
                                    // Clears any earlier form error before the result code decides
                                    // what to show.
                                    errorHolder.setVisibility(View.INVISIBLE);

                                    // getInt throws if "code" is missing or not a number, which
                                    // lands in the catch below and shows the network-failure
                                    // dialog.
                                    int code = rvJSON.getInt("code");
                                    switch (code){
                                        // Code 0 is success: the stored password is replaced with
                                        // the new hash and the activity switches to the notify
                                        // fragment. The return skips the re-enable and hide below,
                                        // so the button stays disabled on this page.
                                        case 0 :
                                            loadingDialog.hide();
                                            root.getUserInfo().setPwd(Utils.MD5(newPwd));
                                            root.jumpNotifyFragment("n3", 0, getString(ResUtil.getString("mtp_user_center_notify_modify_pwd_success")));
                                            return;
                                        // Focus is moved before showError because losing focus
                                        // runs validInput on the field being left, and a passing
                                        // value hides the error row. The server's msg (empty when
                                        // absent, via optString) is therefore shown last and stays
                                        // visible.
                                        default:
                                            etOldPwd.requestFocus();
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
                            // Reached after every outcome except success, re-enabling the form for
                            // another try.
                            btnSubmit.setEnabled(true);
                            loadingDialog.hide();
                        }
                    });
                }
            }
        } else {
            root.showError(errorHolder, tvError, getString(ResUtil.getString("tips_user_center_reset_password_is_empty")));
        }
    }
}
