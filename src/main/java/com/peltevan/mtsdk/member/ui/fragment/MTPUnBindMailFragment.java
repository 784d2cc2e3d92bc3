/*
 * Shows the account name and a masked form of the bound email, and on submit sends a signed GET
 * request that carries only the user's lk value to unbind the email. There is no input to
 * validate; the submit button is disabled and the activity's loading dialog is shown until the
 * response arrives. The response code picks the outcome: 0 moves to a notify fragment, -1 and -2
 * show fixed messages and other codes show the server's msg. HTTP or parsing failures show a
 * network-failure dialog.
 */
package com.peltevan.mtsdk.member.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * 解除邮箱绑定界面
 */
public class MTPUnBindMailFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvAccount, tvMail;
    private Button btnSubmit;

    private MTPLog log = MTPLog.getInstance();
    private MTPUsercenterRootAty root;
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        log.d("onCreate");
        // The cast throws ClassCastException outside MTPUsercenterRootAty; the loading dialog is
        // fetched once here.
        root = (MTPUsercenterRootAty) getActivity();
        loadingDialog = root.getHugDialogObj();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_unbind_mail"), container, false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                root.onTouchEvent(motionEvent);
                return false;
            }
        });
        // initView must run first, since initData and initEvent use the views it looks up.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    private void initView(View view) {
        // 将碎片布局文件添加到 输出容器 中
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName))).addView(root.setBoxTitle("mtp_content_title_user_center_unbind_security_mail", view.getContext()));

        // find view
        tvAccount = (TextView) view.findViewById(ResUtil.getId("tv_user_account"));
        tvMail = (TextView) view.findViewById(ResUtil.getId("tv_user_mail"));
        btnSubmit = (Button) view.findViewById(ResUtil.getId("but_submit"));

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
        tvAccount.setText(root.getGuluUserInfo().getUsername());
        String mail = root.getUserInfo().getMail();
        int index = mail.indexOf("@");
        if (index > 0) {

            tvMail.setText("(" + String.format("%s****%s", mail.substring(0, 1), mail.substring(index - 1, mail.length())) + ")");
        }
    }

    @Override
    protected void initEvent() {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs initData so the account and masked mail reflect the activity's current user info
        // each time the page comes back.
        initData();
    }

    /**
     * 提交
     */
    @Override
    public void onClick(View view) {
        // Only the submit button id triggers submit, and the request goes out at once with no
        // confirmation step.
        if(view.getId() == ResUtil.getId("but_submit")){
            submit();
        }
    }

    /**
     * 解除邮箱绑定提交
     */
    private void submit() {
        String unbindMailUrl = HttpContants.getUrl(HttpContants.UNBIND_MAIL);
        log.d("onClick::unbind_mail->url: " + unbindMailUrl);
        // Disabled before the request and re-enabled in the callback except on success, which
        // blocks double submission.
        btnSubmit.setEnabled(false);
        loadingDialog.show();

        JSONObject data = new JSONObject();
        try {
            // lk is the only parameter; a JSONException is only logged, and the request still goes
            // out.
            data.put("lk", root.getUserInfo().getLk());
        } catch (JSONException e) {
            log.d(e);
        }

        String url = SignMaker.getSignUrl(data, unbindMailUrl, 1);
        // send request
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                // Non-200 statuses skip parsing and show the network-failure dialog.
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    log.d("unbind_mail->response: " + response);
                    try {
                        JSONObject rvJSON = new JSONObject(response);
                        // getInt throws on a missing or non-numeric code, which is caught below
                        // and reported as a network failure.
                        int code = rvJSON.getInt("code");
                        switch (code) {
                            // Code 0 hides the dialog and moves to the notify fragment; the return
                            // skips the re-enable below, so the button stays disabled.
                            case 0:
                                loadingDialog.hide();
                                root.jumpNotifyFragment("n5", 0, getString(ResUtil.getString("mtp_user_center_notify_bind_mail_message")));
                                return;
                            // -1 and -2 map to fixed rule12 and rule14 messages in a dialog; any
                            // other code shows the server's msg, or an empty string when it is
                            // absent.
                            case -1:
                                root.showMTDialog("", getString(ResUtil.getString("mtp_user_center_form_errTxt_rule12")), "", null);
                                break;
                            case -2:
                                root.showMTDialog("", getString(ResUtil.getString("mtp_user_center_form_errTxt_rule14")), "", null);
                                break;
                            default:
                                root.showMTDialog("", rvJSON.optString("msg"), "", null);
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
                // Runs after every outcome except code 0.
                btnSubmit.setEnabled(true);
                loadingDialog.hide();
            }
        });
    }
}
