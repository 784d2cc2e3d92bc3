/*
 * Shows the user-center home page: avatar, nickname, account, balance and the bound phone and
 * mail, plus rows that open the other user-center pages through the hosting MTPUsercenterRootAty.
 * onCreateView finds the views and wires the clicks. Each onResume first redraws from the user
 * info cached on root through initData, then sends three asynchronous signed GET requests for
 * balance, mail and phone. The mail and phone answers write back into that cache and redraw
 * through showMailBinding and showPhoneBinding, which also set the bindMail and bindPhone flags
 * that onClick reads. The balance answer arrives in this class's own onResponse and is posted to
 * the UI thread.
 */
package com.peltevan.mtsdk.member.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPMainFragment extends BaseFragment implements OnClickListener, HttpResponseHandler {

    private MTPLog log = MTPLog.getInstance();

    private LinearLayout listPersonal;
    private LinearLayout listModifyPwd;
    private LinearLayout listMoney;
    private LinearLayout listRecord;
    private LinearLayout listSecurityPhone;
    private LinearLayout listSecurityMail;

    private Button butLogout;
    private LinearLayout linCharge;
    private TextView tvGuluName;
    private TextView tvAccount;
    private TextView tvBalance;
    private TextView tvBindPhone;
    private TextView tvPhoneBind;
    private TextView tvBindMail;
    private TextView tvMailBind;
    private ImageView ivAvatar;

    /**
     * bindPhone and bindMail are written only by showPhoneBinding and showMailBinding. In onClick they
     * decide whether a row opens the bind page or the unbind page.
     */
    private boolean bindPhone;
    private boolean bindMail;
    /**
     * Host activity, cast in onCreate; every page jump, user-info read and close goes through it,
     * so hosting this fragment in any other activity makes the cast throw ClassCastException.
     */
    private MTPUsercenterRootAty root;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        log.d("onCreate");
        //创建Activity关联
        this.root = (MTPUsercenterRootAty) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        log.d("onCreateView");
        //渲染主页UI
        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_main"), container, false);
        //初始化组件
        this.initView(view);
        //初始化事件
        this.initEvent();
        return view;
    }


    private void initView(View view) {
        // Replaces the inflated root's layout params so the page fills its parent in both
        // directions.
        LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);

        //渲染标题<适配数据>
        RelativeLayout rlTitle = (RelativeLayout) view.findViewById(ResUtil.getId(root.boxTitleCenterAreaContainerResName));
        // root.setBoxTitle builds the title view from the named string resource; it is added only
        // here, and initView runs only from onCreateView, so resumes do not stack titles.
        rlTitle.addView(this.root.setBoxTitle("mtp_content_title_user_center_main", view.getContext()));

        this.butLogout = (Button) view.findViewById(ResUtil.getId("but_logout"));
        this.linCharge = (LinearLayout) view.findViewById(ResUtil.getId("lin_charge_area"));

        this.listPersonal = (LinearLayout) view.findViewById(ResUtil.getId("ll_user_personal_info"));
        this.listModifyPwd = (LinearLayout) view.findViewById(ResUtil.getId("ll_user_change_pwd"));
        this.listSecurityPhone = (LinearLayout) view.findViewById(ResUtil.getId("ll_user_security_phone"));
        this.listSecurityMail = (LinearLayout) view.findViewById(ResUtil.getId("ll_user_security_mail"));
        this.listMoney = (LinearLayout) view.findViewById(ResUtil.getId("ll_user_charge_money"));
        this.listRecord = (LinearLayout) view.findViewById(ResUtil.getId("ll_user_charge_record"));

        this.ivAvatar = (ImageView) view.findViewById(ResUtil.getId("iv_user_avatar"));
        this.tvGuluName = (TextView) view.findViewById(ResUtil.getId("tv_gulu_nickname"));
        this.tvAccount = (TextView) view.findViewById(ResUtil.getId("tv_account"));

        this.tvBindPhone = (TextView) view.findViewById(ResUtil.getId("tv_bind_phone"));
        this.tvPhoneBind = (TextView) view.findViewById(ResUtil.getId("tv_phone_bind"));

        this.tvBindMail = (TextView) view.findViewById(ResUtil.getId("tv_bind_mail"));
        this.tvMailBind = (TextView) view.findViewById(ResUtil.getId("tv_mail_bind"));

        this.tvBalance = (TextView) view.findViewById(ResUtil.getId("tv_user_charge_balance"));

        // setFlags replaces all paint flags with the underline flag alone, so the bind and unbind
        // links are drawn underlined.
        this.tvPhoneBind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.tvMailBind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        //设置模块Ret返回按钮事件
        view.findViewById(ResUtil.getId(this.componentBackName)).setOnClickListener(this.onBackEvt);
        //设置模块Close关闭按钮事件
        view.findViewById(ResUtil.getId(this.componentCloseName)).setOnClickListener(this.onCloseEvt);

        // The charge area is shown or hidden from the static MtConfig switch each time the view is
        // created; the balance request in onResume is sent either way.
        if (MtConfig.isShowUserCenterPay) {
            linCharge.setVisibility(View.VISIBLE);
        } else {
            linCharge.setVisibility(View.GONE);
        }
    }

    /**
     * Back steps back through the host's goBack, while close finishes the whole activity.
     */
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

        // Nothing in this class makes the row visible again, so for third-party accounts it stays
        // hidden for the life of this view.
        if (root.getUserInfo().isThirdPartyUser()) {
            listModifyPwd.setVisibility(View.GONE);
        }

        ImageLoader imageLoader = new ImageLoader(root.getContext(), ResUtil.getDrawable("moren"));
        // The avatar is fetched only when a URL is cached; otherwise ivAvatar keeps whatever image
        // it already holds.
        if (!TextUtils.isEmpty(root.getGuluUserInfo().getHeadImageUrl())) {
            imageLoader.disPlayImage(root.getGuluUserInfo().getHeadImageUrl(), this.ivAvatar);
        }

        //gulu_nickname
        tvGuluName.setText(root.getGuluUserInfo().getNickName(root.getContext()));
        // The account line is the localized label string followed directly by the username, with
        // no separator added here.
        tvAccount.setText(this.getString(ResUtil.getString("mtp_user_center_basic_info_user_account")) +
                root.getGuluUserInfo().getUsername()
        );
        this.showMailBinding(root.getUserInfo().getMail());
        // The phone is drawn with format set to true, so a cached 11-character number goes through
        // root.formatPhoneNum.
        this.showPhoneBinding(root.getUserInfo().getPhone(), true);
    }

    @Override
    protected void initEvent() {
        // Every clickable row shares this fragment as its listener; onClick tells them apart by
        // view id.
        this.butLogout.setOnClickListener(this);
        this.listPersonal.setOnClickListener(this);
        this.listModifyPwd.setOnClickListener(this);
        this.listSecurityPhone.setOnClickListener(this);
        this.listSecurityMail.setOnClickListener(this);
        this.listMoney.setOnClickListener(this);
        this.listRecord.setOnClickListener(this);
    }

    /**
     * Ids are looked up by name through ResUtil on each click rather than held as constants, so
     * dispatch is an if-else chain, and a view whose id matches none of the names does nothing.
     */
    @Override
    public void onClick(View view) {
        //注销登录
        if (view.getId() == ResUtil.getId("but_logout")) {
            // The logout call is made before finishing, so the activity closes only after MtCore
            // has been told.
            MtCore.instance().logout();
            root.finish();
        }
        //个人信息
        else if (view.getId() == ResUtil.getId("ll_user_personal_info")) {
            root.jumpPersonInfoFragment();
        }
        //修改密码
        else if (view.getId() == ResUtil.getId("ll_user_change_pwd")) {
            root.jumpModifyPasswordFragment();
        }
        //安全手机
        else if (view.getId() == ResUtil.getId("ll_user_security_phone")) {
            // bindPhone holds the result of the last showPhoneBinding call; before any call it is
            // false, so the row opens the bind page.
            if (bindPhone) {
                root.jumpUnBindPhoneFragment();
            } else {
                root.jumpBindPhoneFragment();
            }
        }
        //安全邮箱
        else if (view.getId() == ResUtil.getId("ll_user_security_mail")) {
            if (bindMail) {
                root.jumpUnBindMailFragment();
            } else {
                root.jumpBindMailFragment();
            }
        }
        //充值快捷
        else if (view.getId() == ResUtil.getId("ll_user_charge_money")) {
            root.jumpChargeFragment();
        }
        //消费记录
        else if (view.getId() == ResUtil.getId("ll_user_charge_record")) {
            root.jumpConsumeRecordFragment();
        }
    }

    /**
     * Draws the security-mail row and sets bindMail. A non-empty mail shows a masked address with
     * the unbind link; an empty or null one clears the address, hides it as INVISIBLE so it keeps
     * its space, and shows the bind link.
     */
    private void showMailBinding(String mail) {
        this.log.i("isBindMail->" + mail);
        // A check's answer that comes after the player has left this page finds it detached;
        // the cache keeps the answer and initData draws it when the page is back.
        if (!isAdded()) {
            return;
        }
        if (!TextUtils.isEmpty(mail)) {
            //已绑定：
            this.bindMail = true;
            int index = mail.indexOf("@");
            String maskedMail = String.format("%s****%s",
                    mail.substring(0, 1),
                    mail.substring(index - 1, mail.length()));
            this.tvBindMail.setText(maskedMail);
            this.tvBindMail.setVisibility(View.VISIBLE);
            this.tvMailBind.setText(this.getString(ResUtil.getString("mtp_user_center_link_unbind")));
        } else {
            //未绑定：
            this.bindMail = false;
            this.tvBindMail.setText("");
            this.tvBindMail.setVisibility(View.INVISIBLE);
            this.tvMailBind.setText(this.getString(ResUtil.getString("mtp_user_center_link_bind")));
        }
    }

    /**
     * Follows the same rules as showMailBinding, for the phone row. When format is true and the
     * number has exactly 11 characters, it is passed through root.formatPhoneNum four times (i
     * runs 3 to 6 and is not passed to the call); any other length, or format false, is shown
     * exactly as given.
     */
    private void showPhoneBinding(String phone, boolean format) {
        this.log.i("isPhoneBind->" + phone);
        // A check's answer that comes after the player has left this page finds it detached;
        // the cache keeps the answer and initData draws it when the page is back.
        if (!isAdded()) {
            return;
        }
        if (!TextUtils.isEmpty(phone)) {
            // 已绑定
            this.bindPhone = true;
            if (phone.length() == 11) {
                if (format) {
                    for (int i = 3; i < 7; i++) {
                        phone = this.root.formatPhoneNum(phone);
                    }
                }
            }
            this.tvBindPhone.setText(phone);
            this.tvBindPhone.setVisibility(View.VISIBLE);
            this.tvPhoneBind.setText(this.getString(ResUtil.getString("mtp_user_center_link_unbind")));
        } else {
            // 未绑定
            this.bindPhone = false;
            this.tvBindPhone.setText("");
            this.tvBindPhone.setVisibility(View.INVISIBLE);
            this.tvPhoneBind.setText(this.getString(ResUtil.getString("mtp_user_center_link_bind")));
        }
    }

    @Override
    public void onResponse(String url, int httpCode, String response) throws JSONException {
        this.log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
        if (httpCode == 200) {
            JSONObject json = new JSONObject(response);
            if (json.getInt("code") == 0) {
                JSONObject data = json.getJSONObject("data");
                final int balance = data.getInt("balance");
                try {
                    // The widget update is posted to the activity's UI thread; this try covers
                    // only what runOnUiThread itself throws, while failures inside run() happen
                    // later and are not caught here.
                    root.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvBalance.setText(
                                    getString(ResUtil.getString("mtp_user_center_list_desc_balance")) + balance
                            );
                            tvBalance.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Throwable e) {
                    log.e(e);
                }
            }
        } else {
            this.log.d("network::connect failure.");
        }
    }

    /**
     * Signs the request data, which holds only lk, into a URL with SignMaker and fetches it
     * asynchronously; the answer comes back through this class's onResponse. A JSONException from
     * put is logged and the request is still sent.
     */
    private void getBalance(){
        String balanceUrl = HttpContants.getBillingUrl(HttpContants.USER_BALANCE);
        this.log.d("onClick::get_balance->url: " + balanceUrl);
        JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
        } catch (JSONException e) {
            this.log.d(e);
        }
        //【获取余额操作】， 2
        String url = SignMaker.getSignUrl(data,balanceUrl,2);
        this.log.i("network::send " + url);
        // 使用HTTP子线程 Get 方式，异步调用
        HttpUtil.get(url, this);
    }

    /**
     * Asks the server for the current mail, using lk and uid. Code 0 stores the trimmed realemail
     * in the cached user info and redraws from it, and code -1 clears the cache and draws the
     * unbound state. Other codes and non-200 answers only log, leaving both the cache and the row
     * as they were.
     */
    private void refreshMail(){
        String checkMailUrl = HttpContants.getUrl(HttpContants.CHECK_MAIL);
        this.log.d("onClick::check_mail->url: " + checkMailUrl);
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
                log.i("network::response,url: " + url + ",httpCode:" + httpCode);
                if (httpCode == 200) {
                    log.d("check_mail->response: " + response);
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");

                    if (code == 0){
                        JSONObject data = json.getJSONObject("data");
                        root.getUserInfo().setMail(data.getString("realemail").trim());
                        showMailBinding(root.getUserInfo().getMail());
                    }else if (code == -1){
                        root.getUserInfo().setMail("");
                        showMailBinding("");
                    }
                } else {
                    log.d("network::connect failure.");
                }

            }
        });
    }

    /**
     * Asks the server for the bound phone, using rid, acc and uid; non-200 answers and codes other
     * than 0 and -1 only log.
     */
    private void refreshPhone(){
        // GET PHONE NUMBER
        String url = HttpContants.getUrl(HttpContants.CHECK_PHONE);
        log.d("onClick::check_phone->url: " + url);
        JSONObject data = new JSONObject();
        try {
            data.put("rid", root.getUserInfo().getRid());
            data.put("acc", root.getUserInfo().getAcc());
            data.put("uid", root.getUserInfo().getUid());
        } catch (JSONException e) {
            log.d(e);
        }
        url = SignMaker.getSignUrl(data, url, 1);
        log.i("network::send " + url);
        // 使用HTTP子线程 Get 方式，异步调用
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode);
                if (httpCode == 200) {
                    log.d("check_phone->response: " + response);
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");

                    if (code == 0){
                        JSONObject data = json.getJSONObject("data");
                        // When fullphone is empty, the short phone field is shown unformatted and
                        // the cache is left untouched; otherwise fullphone replaces the cached
                        // phone and is drawn with formatting, as initData draws it.
                        String fullPhone = data.getString("fullphone");
                        String phone = data.getString("phone");

                        //检查绑定手机是否存在
                        if (TextUtils.isEmpty(fullPhone)) {
                            showPhoneBinding(phone,false);
                        }else {
                            root.getUserInfo().setPhone(fullPhone);
                            showPhoneBinding(fullPhone,true);
                        }
                    }else if (code == -1){
                        // Code -1 clears the cached phone, so later initData runs also draw the
                        // unbound state.
                        root.getUserInfo().setPhone("");
                        showPhoneBinding("",false);
                    }
                } else {
                    log.d("network::connect failure.");
                }
            }
        });
    }


    /**
     * initData draws the cached values synchronously first. Then the three asynchronous requests
     * are sent, and each answer overwrites its own part of the page in whatever order the answers
     * arrive.
     */
    @Override
    public void onResume() {
        super.onResume();

        //重新绘制界面数据
        this.initData();
        this.getBalance();
        this.refreshMail();
        this.refreshPhone();
    }
}
