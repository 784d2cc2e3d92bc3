/*
 * Entry screen of the passport flow: four click targets hand control back to the hosting
 * MTPPassportRootAty. One starts app authorization, one opens password login, one starts guest
 * login, and the close area ends the flow as a user cancel.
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

public class MTPAuthFragment extends BaseFragment implements View.OnClickListener {
    private MTPLog log = MTPLog.getInstance();
    private MTPPassportRootAty root;
    private Button butAppAuth;
    private Button butPassLogin;
    private Button butGuestLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
        // getActivity() must be an MTPPassportRootAty; any other host makes this cast throw
        // ClassCastException.
        root = (MTPPassportRootAty) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_auth"), container, false);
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
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup
                .LayoutParams.FILL_PARENT);
        view.setLayoutParams(lp);

        butAppAuth = (Button) view.findViewById(ResUtil.getId("but_app_login"));
        butPassLogin = (Button) view.findViewById(ResUtil.getId("but_pass_login"));
        butGuestLogin = (Button) view.findViewById(ResUtil.getId("but_guest_login"));
        // The close area gets its listener here, while the three buttons are wired in initEvent,
        // so both methods must run for every target to respond.
        view.findViewById(ResUtil.getId("rl_close")).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        butAppAuth.setOnClickListener(this);
        butPassLogin.setOnClickListener(this);
        butGuestLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResUtil.getId("but_app_login")) {
            // Dispatch compares the clicked view's id against ids resolved by resource name
            // through ResUtil, since no generated R constants are used.
            root.sendData2Gulugulu();
        } else if (view.getId() == ResUtil.getId("but_pass_login")){
            root.jumpLoginFragmentNoRefer();
        } else if (view.getId() == ResUtil.getId("but_guest_login")){
            root.guestLogin();
        } else if (view.getId() == ResUtil.getId("rl_close")){
            // The user-close flag is set before finish, so the activity can tell a cancel apart
            // from a completed login while it shuts down.
            root.setUserClose(true);
            root.finish();
        }
    }
}
