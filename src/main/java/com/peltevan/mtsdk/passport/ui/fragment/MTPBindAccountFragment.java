/*
 * Turns a guest session into a registered account: the user enters an account name and a password,
 * and the fragment sends them with the guest's identifiers to a signed bind endpoint. The HTTP
 * reply returns to onResponse. A code of 0 shows a confirmation dialog whose action clears the
 * guest data, logs out and signs in again with the new credentials. Known error codes map to fixed
 * messages, other codes show the server message, and non-200 replies or unparsable bodies show a
 * network-failure dialog. The shared loading dialog from the root activity is shown when a request
 * starts and hidden on each outcome.
 */
package com.peltevan.mtsdk.passport.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.peltevan.mtsdk.core.interfaces.functions.Func1;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPBindAccountFragment extends BaseFragment implements View.OnClickListener, HttpResponseHandler {
    private MTPLog log = MTPLog.getInstance();
    private MTPPassportRootAty root;
    private EditText etAccount;
    private EditText etPassword;
    private TextView tvError;
    private LinearLayout errorHolder;
    private Button butBind;
    /**
     * Kept from the last bind click so that the success dialog can sign in with the same
     * credentials after the bind reply arrives.
     */
    String acc;
    String pwd;
    /**
     * Taken from the root activity in onCreate, so this fragment shares that dialog instance with
     * other screens.
     */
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
     * 账号输入框去除空格
     */
    public TextWatcher textWatcherNoBlankRule = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: typing a space after "ab" gives "ab " with start 2. The parts "ab" join
            // back to "ab", and the cursor returns to index 2. setText fires this watcher again,
            // but the new text has no space, so it stops there.
            if (s.toString().contains(" ")) {
                String[] parts = s.toString().split(" ");
                StringBuilder noBlank = new StringBuilder();
                for (String part : parts) {
                    noBlank.append(part);
                }
                etAccount.setText(noBlank.toString());
                etAccount.setSelection(start);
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
        // onCreate runs before onCreateView, so the dialog is set before any click can call bind.
        loadingDialog = root.getHugDialogObj();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_bind_account"), container, false);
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
        ((RelativeLayout) view.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName))).addView(root.setBoxTitle("mtp_content_title_bind_account", view.getContext()));

        /** 添加back、close事件 **/
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);

        /** findviewid **/
        view.findViewById(ResUtil.getId("tv_reg_now")).setOnClickListener(this);
        etAccount = (EditText) view.findViewById(ResUtil.getId("et_account"));
        etPassword = (EditText) view.findViewById(ResUtil.getId("et_pwd"));
        tvError = (TextView) view.findViewById(ResUtil.getId("tv_error_tips"));
        errorHolder = (LinearLayout) view.findViewById(ResUtil.getId("ll_error_holder"));
        butBind = (Button) view.findViewById(ResUtil.getId("but_bind"));

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        butBind.setOnClickListener(this);
        etAccount.addTextChangedListener(textWatcherNoBlankRule);
    }

    @Override
    public void onResponse(String url, int httpCode, String response) throws JSONException {
        // the request url carries the account and the password hash, so it is not logged
        log.i("network::response,httpCode:" + httpCode + ",response:" + response);

        // Only HTTP 200 is parsed; any other status is treated as a connection failure.
        if (httpCode == 200) {
            try {
                JSONObject json = new JSONObject(response);
                // getInt throws JSONException if "code" is missing, which sends control to the
                // catch below and its network-failure dialog.
                int code = json.getInt("code");

                switch (code) {
                    case 0: // SUCCESS BIND
                        errorHolder.setVisibility(View.INVISIBLE);
                        // In the success case the loading dialog is not hidden here; the
                        // innerLogin callbacks below hide it once the new login finishes.
                        root.showMTDialog(getString(ResUtil.getString("tips_common_title")), getString(ResUtil
                                .getString("tips_content_bind_account_success")), getString(ResUtil.getString
                                ("tips_common_confirm_sure_but_text")), new Runnable() {
                            @Override
                            public void run() {
                                /**绑定成功后清空GUID 之前游客登录的信息 *****/
                                MtCore.instance().clearGUID();
                                // The guest GUID is cleared and the guest session logged out
                                // before the bound account signs in, so the new login does not
                                // carry the guest identity.
                                MtCore.instance().logout();

                                // Uses the same MD5 form of the password that bind sent, and the
                                // same hash is what saveLoginAccount stores.
                                String encodePwd = Utils.MD5(pwd);
                                MtCore.instance().innerLogin(acc, encodePwd, root.getContext(), new Func1<String,
                                        Void>() {
                                    @Override
                                    public Void call(String s) {
                                        //登录成功回调
                                        loadingDialog.hide();

                                        MtCore.instance().saveLoginAccount(root.getContext(), encodePwd, acc);

                                        return null;
                                    }
                                }, new Func1<String, Void>() {
                                    @Override
                                    public Void call(String s) {
                                        //登录失败回调
                                        loadingDialog.hide();
                                        return null;
                                    }
                                });
                            }
                        });

                        break;

                    case 91002:
                        loadingDialog.hide();
                        root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_bind_errTxt_rule0")));
                        break;
                    case 91003:
                        loadingDialog.hide();
                        root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_bind_errTxt_rule1")));
                        break;
                    case 91004:
                        loadingDialog.hide();
                        root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_bind_errTxt_rule2")));
                        break;
                    // Any other code shows the server's "message" field; if that field is missing,
                    // getString throws and the catch shows the network-failure dialog instead.
                    default:
                        loadingDialog.hide();
                        root.showError(errorHolder, tvError, json.getString("message"));
                        break;
                }
            } catch (JSONException e) {
                log.d(e);
                loadingDialog.hide();
                root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
            }
        } else {
            // 网络连接失败
            loadingDialog.hide();
            log.d("network::connect failure.");
            root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == ResUtil.getId("but_bind")) {
            // Both values are trimmed, so input made only of spaces counts as empty and is
            // rejected below without sending a request.
            acc = etAccount.getText().toString().trim();
            pwd = etPassword.getText().toString().trim();

            if (TextUtils.isEmpty(acc) || TextUtils.isEmpty(pwd)) {
                root.showError(errorHolder, tvError, getString(ResUtil.getString("tips_login_username_password_is_empty"
                )));
            } else {
                // do bind
                bind(acc, pwd);
            }

        } else if (view.getId() == ResUtil.getId("tv_reg_now")) {
            // The register-now link only goes back one screen; it does not start a bind.
            root.goBack();
        }
    }

    /**
     * 执行绑定
     *
     * @param acc
     * @param pwd
     */
    private void bind(String acc, String pwd) {
        String bindUrl = HttpContants.getUrl(HttpContants.BIND_GUEST);
        log.d("onClick::bind_username_reg->url: " + bindUrl);

        loadingDialog.show();

        JSONObject data = new JSONObject();
        try {
            // The guest session from the root activity supplies rid and lk, so a guest must
            // already be signed in.
            data.put("rid", root.getUserInfo().getRid());
            data.put("lk", root.getUserInfo().getLk());
            data.put("acc", acc);
            // The password is sent only as its MD5 hash.
            data.put("pwd", Utils.MD5(pwd));
            data.put("pid", root.getPid());
        } catch (JSONException e) {
            log.d(e);
        }
        // The signed URL carries every field of data, including the password hash.
        String url = SignMaker.getSignUrl(data, bindUrl, 1);
        // 请求参数含密码，日志只记录基础地址
        log.i("network::send " + bindUrl);
        // The request is asynchronous; its result comes back through onResponse on this fragment.
        HttpUtil.get(url, this);
    }


}
