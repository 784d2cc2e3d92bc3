/*
 * Shows an operation-result page: a title chosen from the "source" argument, the "result" text,
 * and an icon chosen by the "flag" argument. initData reads these arguments and, for the mail
 * sources, sets mailBind; it runs from onCreateView and again from every onResume. The OK button
 * returns to the main page directly or, when mailBind is set, first refreshes the cached mail from
 * the server and then returns.
 */
package com.peltevan.mtsdk.member.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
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

public class MTPNotifyFragment extends BaseFragment {

    private MTPLog log = MTPLog.getInstance();

    /**
     * Kept as a field because initData rebuilds the title on every call, not just when the view is
     * created.
     */
    private RelativeLayout rlTitle;
    private ImageView ivICON;
    private TextView tvResult;
    private Button btnSure;
    /**
     * Set to false in onCreate and set to true by sources n4 and n5; nothing sets it back to
     * false, so once set it stays set for the fragment's life.
     */
    private boolean mailBind;
    private MTPUsercenterRootAty root;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        log.d("onCreate");
        //创建Activity关联
        this.root = (MTPUsercenterRootAty) this.getActivity();
        this.mailBind = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        log.d("onCreateView");
        //渲染主页UI
        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_notify"), container, false);
        //初始化组件
        this.initView(view);
        //初始化数据
        this.initData();
        //初始化事件
        this.initEvent();

        return view;
    }

    private void initView(View view) {
        LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        //标题容器 <需要动态设置标题>
        this.rlTitle = (RelativeLayout) view.findViewById(ResUtil.getId(root.boxTitleCenterAreaContainerResName));
        //操作ICON
        this.ivICON = (ImageView) view.findViewById(ResUtil.getId("iv_operate_icon"));
        //操作结果
        this.tvResult = (TextView) view.findViewById(ResUtil.getId("tv_operate_result"));
        //确认按钮
        this.btnSure = (Button) view.findViewById(ResUtil.getId("but_ok"));
        //设置模块Ret返回按钮事件
        view.findViewById(ResUtil.getId(this.componentBackName)).setOnClickListener(this.onBackEvt);
        //设置模块Close关闭按钮事件
        view.findViewById(ResUtil.getId(this.componentCloseName)).setOnClickListener(this.onCloseEvt);
    }

    private OnClickListener onBackEvt = new OnClickListener() {
        @Override
        public void onClick(View v) {
            root.goBack();
        }
    };

    private OnClickListener onCloseEvt = new OnClickListener() {
        @Override
        public void onClick(View v) {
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

        // An empty title leaves the container's current title untouched.
        String pageTitle = "";

        // Without arguments, the text and icon stay as the layout defines them and no title is
        // added.
        Bundle receiveArgs = this.getArguments();
        if (receiveArgs != null) {
            String result = receiveArgs.getString("result");
            String source = receiveArgs.getString("source");
            // A source outside n1 to n7 matches no case and leaves pageTitle empty, and mailBind
            // keeps its current value.
            switch (source) {
                //安全手机通知页面
                case "n1":
                case "n2":
                    pageTitle = "mtp_content_title_user_center_modify_security_phone";
                    break;
                //绑定邮箱通知页面
                case "n4":
                    this.mailBind = true;
                    pageTitle = "mtp_content_title_user_center_bind_security_mail";
                    break;
                //取消绑定邮箱通知页面
                case "n5":
                    this.mailBind = true;
                    pageTitle = "mtp_content_title_user_center_unbind_security_mail";
                    break;
                //修改密码通知页面
                case "n3":
                    pageTitle = "mtp_content_title_user_center_modify_pwd";
                    break;
                //充值结果--成功
                case "n6":
                    pageTitle = "mtp_content_title_user_center_pay_success";
                    break;
                //充值结果--失败
                case "n7":
                    pageTitle = "mtp_content_title_user_center_pay_failure";
                    break;
            }
            tvResult.setText(result);
            // getInt returns 0 for a missing "flag", so a missing flag selects the "chenggong"
            // drawable; every non-zero value selects "shibai".
            if (receiveArgs.getInt("flag") == 0) {
                this.ivICON.setImageResource(ResUtil.getDrawable("chenggong"));
            } else {
                this.ivICON.setImageResource(ResUtil.getDrawable("shibai"));
            }
        }

        //渲染标题<适配数据>
        if (!TextUtils.isEmpty(pageTitle)) {
            // Clearing first matters because initData runs twice when the page first appears (from
            // onCreateView, then onResume) and again on each later resume; without it, the title
            // view would be added again each time.
            this.rlTitle.removeAllViews();
            this.rlTitle.addView(this.root.setBoxTitle(pageTitle, root.getContext()));
        }
    }

    @Override
    protected void initEvent() {
        this.btnSure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // For mail results the cache is refreshed before returning, so the main page's
                // initData draws the new mail state at once.
                if (mailBind) {
                    checkMail();
                } else {
                    root.jumpMainFragment();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        //重新绘制界面数据
        this.initData();

    }

    /**
     * Disables OK while the request is out, so it cannot be sent twice, then asks for the current
     * mail using lk and uid. On code 0 the trimmed realemail replaces the cached mail; other codes
     * change nothing. Parse errors and non-200 answers show a connection-failure dialog. In each
     * of these cases the button is then re-enabled and the page jumps to the main page, even after
     * a failure.
     */
    private void checkMail() {
        String checkMailUrl = HttpContants.getUrl(HttpContants.CHECK_MAIL);
        this.log.d("onClick::check_mail->url: " + checkMailUrl);
        this.btnSure.setEnabled(false);
        JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
            data.put("uid", root.getUserInfo().getUid());
        } catch (JSONException e) {
            this.log.d(e);
        }
        String url = SignMaker.getSignUrl(data, checkMailUrl, 1);
        this.log.i("network::send " + url);
        // 使用HTTP子线程 Get 方式，异步调用
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                if (httpCode == 200) {
                    log.d("check_mail->response: " + response);
                    try {
                        JSONObject rvJSON = new JSONObject(response);
                        switch (rvJSON.getInt("code")) {
                            // success
                            case 0:
                                JSONObject data = rvJSON.getJSONObject("data");
                                root.getUserInfo().setMail(data.getString("realemail").trim());

                                break;
                        }
                    } catch (JSONException e) {
                        log.d(e);
                        root.showMTDialog("",
                                getString(ResUtil.getString("tips_network_connection_failure")),
                                "",
                                null
                        );
                    }
                } else {
                    log.d("network::connect failure.");
                    root.showMTDialog("",
                            getString(ResUtil.getString("tips_network_connection_failure")),
                            "",
                            null
                    );
                }

                btnSure.setEnabled(true);
                root.jumpMainFragment();
            }
        });
    }
}
