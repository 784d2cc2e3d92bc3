/*
 * Registration container that swaps child fragments into one content area: the phone registration
 * tab, the username tab, and the password step opened by jumpPhoneRegFinish. A pair of toggle
 * buttons acts as tabs, and each switch replaces the child with a new instance. A static bind
 * flag, read from the arguments, shows the existing-account link and is exposed through
 * getBindStatus, so the password step can call bind instead of logging in. bind sends a signed
 * guest-binding request and maps known server codes to messages. On success, after the user
 * confirms, it logs out and logs in again with the new account.
 */
package com.peltevan.mtsdk.passport.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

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

import java.net.HttpURLConnection;

public class MTPRegisterFragment extends BaseFragment implements View.OnClickListener {
    private ToggleButton butPhoneReg, butUserReg;
    /**
     * Each field holds the latest child instance created for the content area; the previous
     * instance is dropped when it is replaced.
     */
    private MTPPhoneRegFragment mPhoneRegFragment;
    private MTPPhoneRegSetPasswordFragment mPhoneRegStep2Fragment;
    private MTPUserNameRegFragment mUserRegFragment;
    private MTPLog log = MTPLog.getInstance();
    /**
     * Resolved once in onCreate; every child transaction targets this container id.
     */
    private int switchViewId;
    /**
     * Static, so it is shared across instances; onCreate resets it to false, and initData sets it
     * from the "bind" argument.
     */
    private static boolean isBind;
    private RelativeLayout rlBindTipsLayout;
    private TextView lbBindExistAcc;
    private MTPPassportRootAty root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.i("onCreate");
        root = (MTPPassportRootAty) getActivity();
        switchViewId = ResUtil.getId("rl_switch_reg_content");

        isBind = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.i("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_fragment_reg_frame"), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    /**
     * The lifecycle overrides from here through onStop only log.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        log.i("onAttach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log.i("onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        log.i("onStart");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.i("onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log.i("onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        log.i("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        log.i("onStop");
    }

    private void initView(View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        view.setLayoutParams(lp);

        RelativeLayout rlTitleCenter = (RelativeLayout) view.findViewById(ResUtil.getId("rl_title_center"));
        LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The tab bar is inflated without a parent, so the root attributes of its layout are not
        // applied before addView.
        rlTitleCenter.addView(inflater.inflate(ResUtil.getLayout("mtp_module_top_reg_tab"), null));

        //获取callback返回
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        //获取callback关闭
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);

        rlBindTipsLayout = (RelativeLayout) view.findViewById(ResUtil.getId("rl_exist_acc_bind"));
        butPhoneReg = (ToggleButton) view.findViewById(ResUtil.getId("tb_phone_reg"));
        butUserReg = (ToggleButton) view.findViewById(ResUtil.getId("tb_user_name_reg"));
        lbBindExistAcc = (TextView) view.findViewById(ResUtil.getId("tv_bind_exist_account"));

        // Puts the phone tab in as the initial content; this runs on every onCreateView, so a
        // recreated view starts again at the phone tab.
        changeTabPhoneReg();
    }

    /**
     * defaultSelectedTab runs first so the toggle states match the phone tab that initView just
     * placed.
     */
    @Override
    protected void initData() {
        defaultSelectedTab();
        Bundle args = getArguments();
        if (args != null) {
            // A missing key reads as false.
            isBind = args.getBoolean("bind");
            log.i("register::bind->" + isBind);
        }
        if (isBind) {
            rlBindTipsLayout.setVisibility(View.VISIBLE);
        } else {
            rlBindTipsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        lbBindExistAcc.setOnClickListener(this);

        butPhoneReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already flipped this toggle, so a second click on the active tab
                // would uncheck it; setting both states keeps exactly one checked. The content is
                // replaced even when this tab was already active.
                butPhoneReg.setChecked(true);
                butUserReg.setChecked(false);
                changeTabPhoneReg();
            }
        });
        butUserReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                butUserReg.setChecked(true);
                butPhoneReg.setChecked(false);
                changeTabUserReg();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the existing-account link uses this listener; the tabs have their own listeners.
        if (v.getId() ==  ResUtil.getId("tv_bind_exist_account")) {
            root.jumpBindAccountFragment();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the phone toggle on every resume, whichever child is currently shown.
        defaultSelectedTab();
        log.i("onResume");
    }

    private void defaultSelectedTab() {
        butPhoneReg.setChecked(true);
        butUserReg.setChecked(false);
    }

    private void changeTabPhoneReg() {
        mPhoneRegFragment = new MTPPhoneRegFragment();
        // commitAllowingStateLoss lets the replacement commit even after the state has been saved;
        // such a change is not kept in that saved state.
        this.getChildFragmentManager().beginTransaction().replace(switchViewId, mPhoneRegFragment).commitAllowingStateLoss();
    }

    private void changeTabUserReg() {
        mUserRegFragment = new MTPUserNameRegFragment();
        this.getChildFragmentManager().beginTransaction().replace(switchViewId, mUserRegFragment).commitAllowingStateLoss();
    }

    /**
     * Called with the verified phone number and code; the argument keys are the ones
     * MTPPhoneRegSetPasswordFragment reads in initData. No "action" is passed, so that step runs
     * in registration mode.
     */
    public void jumpPhoneRegFinish(String phone, String code, boolean bind) {
        mPhoneRegStep2Fragment = new MTPPhoneRegSetPasswordFragment();
        Bundle args = new Bundle();
        args.putString("account", phone);
        args.putString("code", code);
        args.putBoolean("bind", bind);
        mPhoneRegStep2Fragment.setArguments(args);
        this.getChildFragmentManager().beginTransaction().replace(switchViewId, mPhoneRegStep2Fragment).commitAllowingStateLoss();
    }

    private View.OnClickListener onBackEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //返回上级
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
     * Returns the static flag, so it reflects the value last set by any instance.
     */
    public boolean getBindStatus() {
        return isBind;
    }

    /**
     * acc and pwd are the plain account and password; the password is hashed for the request and
     * again before login. The request carries the current guest's rid and lk, so the new
     * credentials are bound to that guest. Each non-success branch hides the activity's dialog.
     * The success branch leaves it shown until the login callbacks run after the user confirms.
     */
    public void bind(final String acc, final String pwd, final LinearLayout errorHolder, final TextView tvError) {
        String bindUrl = HttpContants.getUrl(HttpContants.BIND_GUEST);
        log.d("onClick::bind_username_reg->url: " + bindUrl);
        root.getHugDialogObj().show();

        JSONObject data = new JSONObject();
        try {
            data.put("rid", root.getUserInfo().getRid());
            data.put("lk", root.getUserInfo().getLk());
            data.put("acc", acc);
            data.put("pwd", Utils.MD5(pwd));
            data.put("pid", root.getPid());
        } catch (JSONException e) {
            log.d(e);
        }
        String url = SignMaker.getSignUrl(data, bindUrl, 1);
        log.i("network::send " + bindUrl);

        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,httpCode:" + httpCode + ",response:" + response);
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject resObj = new JSONObject(response);
                        // getInt throws when "code" is absent or not numeric, which leads to the
                        // catch that shows the connection-failure dialog.
                        int code = resObj.getInt("code");
                        switch (code) {
                            case 0:   //no error
                                errorHolder.setVisibility(View.INVISIBLE);

                                root.showMTDialog(getString(ResUtil.getString("tips_common_title")), getString(ResUtil.getString("tips_content_bind_account_success")),
                                        getString(ResUtil.getString("tips_common_confirm_sure_but_text")), new Runnable() {
                                            @Override
                                            public void run() {
                                                // The guest session is cleared and logged out before
                                                // logging in with the bound account.
                                                MtCore.instance().clearGUID();
                                                MtCore.instance().logout();

                                                final String encodePwd = Utils.MD5(pwd);
                                                MtCore.instance().innerLogin(acc, encodePwd, root.getContext(), new Func1<String, Void>() {
                                                    public Void call(String info) {
                                                        // login success
                                                        root.getHugDialogObj().hide();
                                                        MtCore.instance().saveLoginAccount(root.getContext(),encodePwd,acc);
                                                        return null;
                                                    }
                                                }, new Func1<String, Void>() {
                                                    public Void call(String info) {
                                                        root.getHugDialogObj().hide();
                                                        return null;
                                                    }
                                                });
                                            }
                                        });
                                break;
                            // 91002, 91003 and 91004 each map to a fixed localized message; any
                            // other non-zero code shows the server's "message".
                            case 91002:
                                root.getHugDialogObj().hide();
                                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_bind_errTxt_rule0")));
                                break;
                            case 91003:
                                root.getHugDialogObj().hide();
                                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_bind_errTxt_rule1")));
                                break;
                            case 91004:
                                root.getHugDialogObj().hide();
                                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_bind_errTxt_rule2")));
                                break;
                            default:    //other code
                                root.getHugDialogObj().hide();
                                // getString throws if "message" is missing, which also ends in the
                                // connection-failure dialog.
                                root.showError(errorHolder, tvError, resObj.getString("message"));
                                break;
                        }
                    } catch (JSONException e) {
                        log.d(e);
                        root.getHugDialogObj().hide();
                        root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                    }

                } else {
                    // Any status other than 200, such as 500, is treated as a connection failure
                    // without reading the body.
                    root.getHugDialogObj().hide();
                    log.d("network::connect failure.");
                    root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
            }
        });
    }

}
