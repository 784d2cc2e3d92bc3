/*
 * Shows the entry page for a user who is not signed in, with three buttons that each hand off to
 * the host MTPPassportRootAty: open registration, open password login, or start guest login. The
 * fragment keeps no state beyond its button references, and onCreate must run first so root is set
 * before any click is handled.
 */
package com.peltevan.mtsdk.passport.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;

public class MTPNoAuthFragment extends BaseFragment implements View.OnClickListener {

    private MTPLog log = MTPLog.getInstance();
    private MTPPassportRootAty root;

    private Button butReg;
    private Button butPassLogin;
    private Button butGuestLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
        // Throws a cast error if the fragment is hosted by any other activity.
        root = (MTPPassportRootAty) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_no_auth"), container, false);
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
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);

        butReg = (Button)view.findViewById(ResUtil.getId("but_reg"));
        butPassLogin = (Button)view.findViewById(ResUtil.getId("but_pass_login"));
        butGuestLogin = (Button)view.findViewById(ResUtil.getId("but_guest_login"));
    }
    /**
     * Nothing is loaded for this page.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

        butReg.setOnClickListener(this);
        butPassLogin.setOnClickListener(this);
        butGuestLogin.setOnClickListener(this);
    }

    /**
     * One listener serves all three buttons. They are matched by resource id, and any other id is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        // 控制页面响应
        if(view.getId() == ResUtil.getId("but_reg")){
            // 跳转到注册页面
            root.jumpRegFragment();
        }else if(view.getId() == ResUtil.getId("but_pass_login")){
            // 跳转到密码登录页面
            root.jumpLoginFragmentNoRefer();
        }else if(view.getId() == ResUtil.getId("but_guest_login")){
            // 游客登录
            root.guestLogin();
        }
    }
}
