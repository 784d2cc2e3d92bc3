/*
 * Lets the user pick mail or phone for password recovery, after asking the server which of the two
 * the account has bound. initData shows the loading dialog and issues both lookups back to back.
 * The mail lookup answers in this fragment's onResponse and the phone lookup in an anonymous
 * handler; each appends the returned text to its option label, sets its can-use flag and bumps a
 * shared reply counter. checkEnd hides the dialog, and shows a network error if one is flagged,
 * once that counter reaches two. onClick then moves to the mail or phone step through the host
 * activity, or explains that the chosen way is not bound.
 */
package com.peltevan.mtsdk.passport.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPFindPasswordChooseWayFragment extends BaseFragment implements View.OnClickListener, HttpResponseHandler {
    private MTPLog log = MTPLog.getInstance();
    /**
     * Shown in initData and hidden only by checkEnd, once both lookups have answered.
     */
    private Dialog loadingDialog;
    private LinearLayout butByMail, butByPhone;
    private TextView tvByMail, tvByPhone;


    private MTPPassportRootAty root;

    //临时数据,待清除
    private boolean canUseMailFind, canUsePhoneFind, hasError;
    /**
     * Static, so shared by every instance and reset in onCreate; phoneNum receives the full number
     * from the phone lookup and is what onClick forwards.
     */
    private static String uid, account, phoneNum;
    /**
     * Counts lookup replies of any outcome; checkEnd acts only when it equals two.
     */
    private static int checkedItem;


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
     * Resets the counter, error flag and static fields before initData starts the lookups.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");

        root = (MTPPassportRootAty) getActivity();
        loadingDialog = root.getHugDialogObj();
        uid = "";
        account = "";
        phoneNum = "";
        checkedItem = 0;
        hasError = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_fragment_find_pwd2"), container, false);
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
     * 初始化组件
     */
    private void initView(View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        //设置标题并填充
        ((RelativeLayout)view.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName))).addView(root.setBoxTitle("mtp_content_title_find_pwd", view.getContext()));

        //设置返回和关闭事件
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);

        butByMail       = (LinearLayout) view.findViewById(ResUtil.getId("ll_find_by_mail"));
        butByPhone      = (LinearLayout) view.findViewById(ResUtil.getId("ll_find_by_phone"));
        tvByMail        = (TextView) view.findViewById(ResUtil.getId("tv_find_by_mail"));
        tvByPhone       = (TextView) view.findViewById(ResUtil.getId("tv_find_by_phone"));
    }

    /**
     * The arguments are copied first because both lookups send uid and account.
     */
    @Override
    protected void initData() {
        loadingDialog.show();

        Bundle receiveArgs = getArguments();

        if (receiveArgs != null) {
            uid = receiveArgs.getString("uid");
            account = receiveArgs.getString("account");
            log.i("find_password_choose_way::uid->" + uid + ", account->" + account);
        }

        checkMailWay();
        checkPhoneWay();
    }

    @Override
    protected void initEvent() {
        butByMail.setOnClickListener(this);
        butByPhone.setOnClickListener(this);
    }

    /**
     * Receives the mail lookup reply. It counts the reply before anything else, so failures also
     * reach checkEnd. Each 200 reply clears hasError, so the flag checkEnd reads comes from
     * whichever reply arrived last.
     */
    @Override
    public void onResponse(String url, int httpCode, String response) throws JSONException{
        log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
        checkedItem++;
        if(httpCode == 200) {
            hasError = false;
            log.d("login->response: " + response);
            try {
                JSONObject json = new JSONObject(response);
                int code = json.getInt("code");
                if(code == 0) {
                    // A missing data object or email field throws here and is treated as an error,
                    // and canUseMailFind keeps its earlier value.
                    String starMail = json.getJSONObject("data").getString("email");
                    if(!TextUtils.isEmpty(starMail)) {
                        String orgTxt = tvByMail.getText().toString().trim();
                        // The returned email is added as a second line under the label's existing
                        // text.
                        tvByMail.setText(orgTxt + "\n" + starMail);
                    }
                    canUseMailFind = true;
                } else {
                    canUseMailFind = false;
                }
            } catch (JSONException e) {
                log.d(e);
                hasError = true;
            }
        } else {
            log.d("network::connect failure.");
            hasError = true;
        }

        checkEnd();
    }

    /**
     * Relies on the flags set by the lookups; before a lookup answers, its flag is still false and
     * the "not bound" dialog is shown.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == ResUtil.getId("ll_find_by_mail")){
            log.i("canUseMailFind: " + canUseMailFind);
            if(canUseMailFind) {
                root.jumpFindPasswordByMailFragment(account);
            } else {
                root.showMTDialog("", getString(ResUtil.getString("tips_content_no_bind_mail_try_other_way")), "", null);
            }
        } else if(view.getId() == ResUtil.getId("ll_find_by_phone")) {
            log.i("canUsePhoneFind: " + canUsePhoneFind);
            if(canUsePhoneFind) {
                root.jumpFindPasswordByPhoneFragment(account, phoneNum);
            } else {
                root.showMTDialog("", getString(ResUtil.getString("tips_content_no_bind_phone_try_other_way")), "", null);
            }
        }
    }

    /**
     * Its reply is handled by this fragment's onResponse.
     */
    private void checkMailWay() {
        String checkMailUrl = HttpContants.getUrl(HttpContants.CHECK_MAIL);
        log.d("onClick::check_mail->url: " + checkMailUrl);

        //查询绑定邮箱
        JSONObject data = new JSONObject();
        try {
            data.put("rid", root.getUserInfo().getRid());
            data.put("acc", account);
            data.put("uid", uid);
        } catch (JSONException e) {
            log.d(e);
        }
        String url = SignMaker.getSignUrl(data, checkMailUrl, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, this);
    }

    /**
     * Its reply goes to the anonymous handler below, which mirrors the mail handling but also
     * stores the full number.
     */
    private void checkPhoneWay() {
        String checkPhoneUrl = HttpContants.getUrl(HttpContants.CHECK_PHONE);
        log.d("onClick::check_phone->url: " + checkPhoneUrl);

        //查询绑定手机
        JSONObject data = new JSONObject();
        try {
            data.put("rid", root.getUserInfo().getRid());
            data.put("acc", account);
            data.put("uid", uid);
        } catch (JSONException e) {
            log.d(e);
        }
        String url = SignMaker.getSignUrl(data, checkPhoneUrl, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {

            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                checkedItem++;
                if(httpCode == 200) {
                    hasError = false;
                    log.d("login->response: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("code");
                        if(code == 0) {
                            JSONObject data = json.getJSONObject("data");
                            // fullphone is kept for the next step, while the phone field is only
                            // shown in the label.
                            phoneNum = data.getString("fullphone");
                            String starPhoneNum = data.getString("phone");
                            if(!TextUtils.isEmpty(starPhoneNum)) {
                                String orgTxt = tvByPhone.getText().toString().trim();
                                tvByPhone.setText(orgTxt + "\n" + starPhoneNum);
                            }
                            canUsePhoneFind = true;
                        } else {
                            canUsePhoneFind = false;
                        }
                    } catch (JSONException e) {
                        log.d(e);
                        hasError = true;
                    }
                } else {
                    log.d("network::connect failure.");
                    hasError = true;
                }

                checkEnd();
            }
        });
    }

    // 两个查询都返回后再提示错误并关闭加载框
    private void checkEnd() {
        log.i("checksum: " + checkedItem);
        // If the mail reply arrives first, the counter reaches 1 and nothing happens; when the
        // phone reply brings it to 2, the dialog is hidden and at most one network error dialog is
        // shown.
        if(checkedItem == 2){
            if(hasError) {
                root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
            }
            loadingDialog.hide();
        }
    }
}
