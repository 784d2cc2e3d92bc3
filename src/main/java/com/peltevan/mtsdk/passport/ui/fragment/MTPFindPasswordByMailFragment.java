/*
 * Sends a password-reset mail for an account to the address the user enters. The account name
 * arrives in the fragment arguments under "account" and is kept in a static field. A click checks
 * the address against an e-mail pattern, shows the shared loading dialog and sends a signed
 * request to the mail endpoint. onResponse reports the result: code 0 opens a dialog whose action
 * clears the guest GUID, logs out and jumps to login, while any other code, a parse error or a
 * non-200 status shows an error. The loading dialog is hidden at the end of every response.
 */
package com.peltevan.mtsdk.passport.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPFindPasswordByMailFragment extends BaseFragment implements View.OnClickListener, HttpResponseHandler {
    private MTPLog log = MTPLog.getInstance();
    private MTPPassportRootAty root;
    private EditText etBindMail;
    private Button butSendMail;
    private TextView tvError;
    private LinearLayout errorHolder;
    /**
     * Static, so the value outlives this instance. If a later instance gets no arguments, it keeps
     * the account set by an earlier one.
     */
    private static String account;
    private Pattern pattern;
    private Dialog loadingDialog;

    /**
     * 顶部title区域返回按钮事件
     */
    private View.OnClickListener onBackEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            root.goBack();
        }
    };
    /**
     * 顶部title区域关闭按钮事件(退出SDK)
     */
    private View.OnClickListener onCloseEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            root.setUserClose(true);
            root.finish();
        }
    };

    /**
     * 邮箱输入框去除空格
     */
    public TextWatcher textWatcherNoBlankRule = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contains(" ")) {
                String[] parts = s.toString().split(" ");
                StringBuilder noBlank = new StringBuilder();
                for (String part : parts) {
                    noBlank.append(part);
                }
                etBindMail.setText(noBlank.toString());
                etBindMail.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable edt) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");

        root = (MTPPassportRootAty) getActivity();
        loadingDialog = root.getHugDialogObj();
        // initData also runs in onCreateView, so the arguments are read twice; reading them again
        // only sets the same account.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_fragment_find_pwd_by_mail"), container, false);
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
        /** 设置尺寸 **/
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup
                .LayoutParams.FILL_PARENT);
        view.setLayoutParams(lp);

        /** 设置title **/
        ((RelativeLayout) view.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName))).addView(root.setBoxTitle("mtp_content_title_find_pwd_by_mail", view.getContext()));

        /** 添加back、close事件 **/
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);

        etBindMail = (EditText) view.findViewById(ResUtil.getId("et_bind_mail"));
        butSendMail = (Button) view.findViewById(ResUtil.getId("but_send_mail"));
        tvError = (TextView) view.findViewById(ResUtil.getId("tv_error_tips"));
        errorHolder = (LinearLayout) view.findViewById(ResUtil.getId("ll_error_holder"));
    }

    @Override
    protected void initData() {
        Bundle receiveArgs = getArguments();
        if (receiveArgs != null) {
            // getString returns null when the key is absent, and that null is then sent as "acc".
            account = receiveArgs.getString("account");
            log.i("find_password_choose_way::account->" + account);
        }
    }

    @Override
    protected void initEvent() {
        butSendMail.setOnClickListener(this);
        etBindMail.addTextChangedListener(textWatcherNoBlankRule);
    }

    @Override
    public void onResponse(String url, int httpCode, String response) throws JSONException {
        log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);

        if (httpCode == 200) {
            log.d("login->response: " +
                    response);
            try {
                JSONObject json = new JSONObject(response);

                int code = json.getInt("code");
                // Every non-zero code shows one fixed message; the server's own message is not
                // used here.
                if (code != 0) {
                    root.showError(errorHolder, tvError, getString(ResUtil.getString
                            ("mtp_passport_find_pwd_errTxt_rule1")));
                } else {
                    // Hides any earlier validation error before the success dialog appears.
                    errorHolder.setVisibility(View.INVISIBLE);
                    // success
                    root.showMTDialog("", getString(ResUtil.getString("tips_dialog_content_has_send_mail")), "", new
                            Runnable() {
                                @Override
                                public void run() {
                                    /**发送成功后跳转登录页 *****/
                                    MtCore.instance().clearGUID();
                                    MtCore.instance().logout();
                                    // After the mail is sent, the user is sent to the login screen
                                    // with the guest session already cleared.
                                    root.jumpLoginFragment();
                                }
                            });
                }
            } catch (JSONException e) {
                log.d(e);
                root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
            }
        } else {
            // 网络连接失败
            log.d("network::connect failure.");
            root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
        }
        // Runs after every branch, including the catch, so the loading dialog never stays up once
        // a reply arrives.
        loadingDialog.hide();
    }

    @Override
    public void onClick(View view) {
        // 验证
        String mail = etBindMail.getText().toString().trim();
        // 验证邮箱合法
        if (view.getId() == ResUtil.getId("but_send_mail")) {
            pattern = Pattern.compile("^[a-z0-9]+([._\\-]+[a-z0-9]+)*@([a-z0-9]+(-+[a-z0-9]+)*\\.){1,63}[a-z0-9]+$", Pattern.CASE_INSENSITIVE);
            if (!pattern.matcher(mail).matches()) {
                root.showError(errorHolder, tvError, getString(ResUtil.getString
                        ("mtp_passport_find_pwd_errTxt_rule0")));
            } else {
                sendFindPasswordMail(mail);
            }
        }
    }

    /**
     * 请求向绑定邮箱发送找回密码邮件
     * @param mail
     */
    private void sendFindPasswordMail(String mail) {

        String sendMailUrl = HttpContants.getUrl(HttpContants.SEND_MAIL);
        log.d("onClick::send_mail->url: " + sendMailUrl);

        loadingDialog.show();

        JSONObject data = new JSONObject();
        try {
            // rid comes from the root's current user info, so that user info must be set before a
            // mail can be requested.
            data.put("rid", root.getUserInfo().getRid());
            data.put("acc", account);
            data.put("email", mail);
        } catch (JSONException e) {
            log.d(e);
        }
        // The signed URL is sent as a GET request, and the reply comes back to onResponse on this
        // fragment.
        String url = SignMaker.getSignUrl(data, sendMailUrl, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, this);
    }
}
