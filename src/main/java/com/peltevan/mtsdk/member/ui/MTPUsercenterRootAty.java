/*
 * Hosts the user-center and payment screens in one portrait-locked activity, swapping fragments
 * into a single container and keeping its own list of opened fragments as a back stack. The launch
 * intent's action picks the first screen: payment, protocol, nickname setup, or the main page when
 * there is no action. Fragments navigate by calling the public jump methods, which replace the
 * container and push onto the list, while goBack pops the list and shows the previous stored
 * instance again. Payment outcomes reach MTSDK._callback.onBuy from activity results, from a
 * static intent replayed in onResume, and from cancelPay when the charge-channel screen is left.
 */
package com.peltevan.mtsdk.member.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.config.Defines;
import com.peltevan.mtsdk.common.ui.BaseAty;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.member.ui.fragment.MTPBindMailFragment;
import com.peltevan.mtsdk.member.ui.fragment.MTPBindPhoneFragment;
import com.peltevan.mtsdk.member.ui.fragment.MTPChargeChannelFragment;
import com.peltevan.mtsdk.member.ui.fragment.MTPChargeFragment;
import com.peltevan.mtsdk.member.ui.fragment.MTPConsumeRecordFragment;
import com.peltevan.mtsdk.member.ui.fragment.MTPMainFragment;
import com.peltevan.mtsdk.member.ui.fragment.MTPNotifyFragment;
import com.peltevan.mtsdk.member.ui.fragment.MTPPersonInfoFragment;
import com.peltevan.mtsdk.member.ui.fragment.MTPProtocolFragment;
import com.peltevan.mtsdk.member.ui.fragment.MTPResetPwdFragment;
import com.peltevan.mtsdk.member.ui.fragment.MTPSetNickNameFragment;
import com.peltevan.mtsdk.member.ui.fragment.MTPUnBindMailFragment;
import com.peltevan.mtsdk.member.ui.fragment.MTPUnBindPhoneFragment;
import com.peltevan.mtsdk.model.GuluUserInfo;
import com.peltevan.mtsdk.model.MTUserInfo;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MTPUsercenterRootAty extends BaseAty {
    public static String boxTitleCenterAreaContainerResName = "rl_title_center" ;
    /**
     * Container view id that every fragment transaction replaces into; it stays 0 until initData
     * resolves it, so no jump method may run before initData.
     */
    private int rootViewId ;
    /**
     * Obtained in onCreate and used to hide the keyboard on touches and when going back.
     */
    private InputMethodManager imm ;
    private MTPPersonInfoFragment mtpPersonInfoFragment ;
    private MTPMainFragment mtpMainFragment ;
    private MTPConsumeRecordFragment mtpConsumeRecordFragment ;
    private MTPBindPhoneFragment mtpBindPhoneFragment ;
    private MTPUnBindPhoneFragment mtpUnBindPhoneFragment;
    private MTPBindMailFragment mtpBindMailFragment ;
    private MTPUnBindMailFragment mtpUnBindMailFragment ;
    private MTPChargeFragment mtpChargeFragment ;
    private MTPChargeChannelFragment mtpChargeChannelFragment ;
    private MTPResetPwdFragment mtpResetPwdFragment;
    private MTPNotifyFragment mtpNotifyFragment;
    private MTPProtocolFragment mtpProtocolFragment;
    private MTPSetNickNameFragment mtpSetNickNameFragment;
    /** Fragment切换动画**/
    private int enterAnimId ;
    private int outAnimId ;

    //已打开的fragment，点击返回键时按此顺序回退
    private ArrayList fragments = new ArrayList() ;
    /**
     * Always this activity, set in onCreate and returned by getContext.
     */
    private Context mContext;
    /**
     * True only when launched with the pay action; while set, back presses do not report a payment
     * cancel, but finishing still does.
     */
    private boolean gamePay;
    /**
     * Static handoff of a payment result intent; onResume replays it once through onActivityResult
     * and then clears it.
     */
    public static Intent onWxPayBundle = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.i("usercenterRoot::onCreate");
        setContentView(ResUtil.getLayout("mtp_usercenter_root"));
        mContext = this;

        // These animation ids are passed to setCustomAnimations by most jump methods.
        enterAnimId = ResUtil.getAnim ("mtp_enter_from_right") ;
        outAnimId = ResUtil.getAnim ("mtp_exit_to_left") ;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE) ;

        initView() ;
        // initData must run before the action dispatch below because it sets rootViewId, which
        // every jump method uses.
        initData() ;
        initEvent() ;

        // Dispatch on the launch action; a non-empty action matching none of the four shows no
        // fragment and leaves the list empty.
        if (!TextUtils.isEmpty(getIntent().getAction())) {
            String action = getIntent().getAction();
            if (action.equals(Defines.INTENT_ACTION_PAY)) {
                gamePay = true;
                // Game payment opens the channel screen without animation, with source 1 and -1
                // for id, amount and coupon; the intent must carry extras because getExtras() is
                // dereferenced directly, while a missing "payInfo" bundle just passes null.
                jumpChargeChannelFragement(false, 1, -1, -1, -1, getIntent().getExtras().getBundle("payInfo"));
            } else if (action.equals(Defines.INTENT_ACTION_PROTOCOL)) {
                jumpProtocolFragment();
            } else if (action.equals(Defines.INTENT_ACTION_NICKNAME)) {
                // true for the nickname action, false for the return variant; the flag reaches the
                // fragment as "jump2G".
                jumpSetNickNameFragement(true);
            } else if (action.equals(Defines.INTENT_ACTION_NICKNAME_RET)) {
                jumpSetNickNameFragement(false);
            }
        } else {
            jumpMainFragment();
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        rootViewId = ResUtil.getId("mtp_usercenter_root_layout");
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void finish()
    {
        // The cancel check must come before fragments.clear(), which would otherwise hide a
        // charge-channel screen on top from cancelPay.
        super.finish();
        log.i("finish");
        cancelPay(true);
        fragments.clear();
        overridePendingTransition(-1, -1);
        loadingDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        log.i("onBackPressed");
        // Back is routed through goBack so this activity's own fragment list, not the system back
        // stack, decides what happens.
        goBack() ;
    }

    @Override
    protected void onResume() {
        log.i("resume");
        // Portrait is forced on every resume, not only at creation.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A stored payment result is delivered with request and result codes 0, which
        // onActivityResult ignores; clearing the field afterwards keeps it from being replayed on
        // the next resume.
        if(null != onWxPayBundle){
            onActivityResult(0,0,onWxPayBundle);
            onWxPayBundle = null;
        }

        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Android calls onTouchEvent only for touches no view consumed; the keyboard is hidden
        // first, then the base class handles the event as usual.
        onHideSoftInput(event) ;
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("test","onActivityResult in");

        // Only the "pay_result" extra matters; request and result codes are ignored, and a missing
        // extra or any value other than success, fail or cancel (case-insensitive) does nothing.
        if(null != data && null != data.getExtras()){
            String payResult = data.getExtras().getString("pay_result");
            System.out.println("pay_result:"+payResult);
            Log.i("test","pay_result:"+payResult);
            // Only success closes the activity; failure and cancel keep the current screen open.
            if("success".equalsIgnoreCase(payResult)){
                Toast.makeText(this, getString(ResUtil.getString("tips_alipay_pay_success")), Toast.LENGTH_SHORT).show();
                MTSDK._callback.onBuy(MTSDKCallback.PAY_SUCCESS);
                finish();
            }else if("fail".equalsIgnoreCase(payResult)){
                Toast.makeText(this, getString(ResUtil.getString("mtp_content_title_user_center_pay_failure")), Toast.LENGTH_SHORT).show();
                MTSDK._callback.onBuy(MTSDKCallback.PAY_FAILURE);
            }else if ("cancel".equalsIgnoreCase(payResult)){
                Toast.makeText(this, getString(ResUtil.getString("tips_alipay_pay_cancel")), Toast.LENGTH_SHORT).show();
                MTSDK._callback.onBuy(MTSDKCallback.PAY_CANCEL);
            }
        }
    }

    public  void onHideSoftInput(MotionEvent event)
    {
        // Acts only on ACTION_DOWN, and only when a focused view with a window token exists.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }


    //返回上一个fragment
    public  void goBack()
    {
        // With an empty list the press is swallowed and nothing happens.
        if (fragments.size() > 0)
        {
            //如果当前显示的是通知fragment 则finish用户中心容器Aty
            if(fragments.get(fragments.size()-1) instanceof MTPNotifyFragment)
            {
                // No cancelPay here: the top is a notify page, which the instanceof check rules
                // out as the charge-channel page.
                super.onBackPressed() ;
            }
            else if(1 == fragments.size())
            {
                // Last remaining screen: report a cancel if it is the charge-channel page, then
                // hand off to the base class back handling.
                cancelPay(false);
                super.onBackPressed();
            }
            else
            {
                cancelPay(false);
                // Example: with [main, personInfo, bindPhone] the stored personInfo instance is
                // shown again and the list becomes [main, personInfo]; no custom animation is
                // applied on the way back.
                Fragment previousFragment = (Fragment) fragments.get(fragments.size() - 2);

                if (null != this.getCurrentFocus()) {
                    imm.hideSoftInputFromWindow(
                            this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // commitAllowingStateLoss lets the swap proceed even after the activity state has
                // been saved, at the cost that the change may not survive a restore.
                getSupportFragmentManager().beginTransaction().replace(rootViewId, previousFragment).commitAllowingStateLoss() ;
                fragments.remove(fragments.size() - 1);  //从集合中移除当前Fragment
            }
        }
    }


    /**
     * 非游戏支付时点击返回，或Aty结束时，若当前为充值渠道页则回调支付取消
     */
    private void cancelPay(boolean finish){
        // Example: opened from the user center (gamePay false) with the channel page on top, a
        // back press reports PAY_CANCEL; opened by the pay action, only the call from finish
        // reports it.
        if(!gamePay || finish){
            if (fragments.size() > 0 && fragments.get(fragments.size() - 1) instanceof MTPChargeChannelFragment) {
                MTSDK._callback.onBuy(MTSDKCallback.PAY_CANCEL);
            }
        }
    }

    /**
     * 获取当前Activity对象
     */
    public Context getContext()
    {
        return mContext;
    }
    
    /**
     * 获取对话框
     */
    public Dialog getHugDialogObj()
    {
        // Exposes the base class's loading dialog.
        return loadingDialog;
    }
    
    /**
     * 获取用户信息
     */
    public MTUserInfo getUserInfo()
    {
        return userInfo;
    }
    
    public GuluUserInfo getGuluUserInfo()
    {
        return guluUserInfo;
    }
    
   /**
    * 获取输入法控制句柄
    */
   public InputMethodManager getImm()
   {
       if(null != imm)
       {
           imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE) ;
       }
       return imm;
   }
    
    /**
     * 获取APPId
     */
    public String getAppId()
    {
        // These getters read static MtConfig fields on each call, so they return whatever was last
        // assigned there.
        return MtConfig.mtAppId;
    }
    
    /**
     * 获取APPChannel
     */
    public String getChannelId()
    {
        return MtConfig.mtAppChannel;
    }
    
    /**
     * 获取微信APPkey
     */
    public String getWxAppkey()
    {
        return MtConfig.wxPayAppKey;
    }
    
    
    /**
     * 获取微信商户号
     */
    public String getWxPartnerID()
    {
        return MtConfig.wxPayPartnerId;
    }
    
      
    public void focusAndShowInput(final EditText etTarget)
    {
        // Focus is requested at once, but the keyboard is requested 300 ms later on the Timer's
        // own thread; each call creates a new Timer.
        etTarget.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                getImm().showSoftInput(etTarget, 0);
            }
        }, 300);
    }
    
    /** 
     * 构建对话框中的标题文本
     *
     * @param titleResName
     *            :文本内容的资源名
     * @param context
     *            :将要放置该View上下文
     * @return
     */
    public TextView setBoxTitle(String titleResName,Context context) {

        // Builds a new wrap-content TextView on each call; the caller must add it to a parent.
        TextView tvTitle = new TextView(context);
        ViewGroup.LayoutParams lpTitle = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTitle.setLayoutParams(lpTitle);
        
        tvTitle.setTextColor(getResources().getColor(ResUtil.getColor("container_title")));
        // The dimension is read in pixels and passed through Utils.px2dip, and the result is
        // applied as an SP text size.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils
                .px2dip(getContext(), getResources().getDimension(
                		ResUtil.getDimen("mtp_text_container_title_normal"))));
        // titleResName must name an existing string resource, looked up through ResUtil.getString
        // and then getString.
        tvTitle.setText(getString(ResUtil.getString(titleResName)));
        
        return tvTitle;
    }
    
    /**
     * 显示错误信息
     */
    public void showError(LinearLayout container,
    		TextView tvError,
    		String errContent)
    {
    	// Only shows the container and sets the text; nothing here hides it again.
    	container.setVisibility(View.VISIBLE);
    	tvError.setText(errContent);
    }

    //显示自定义弹出对话框
    public void showMTDialog(String titleContent, String content, String confirmText, Runnable runnable){
        if (TextUtils.isEmpty(titleContent)) {
            titleContent = getString(ResUtil.getString("tips_common_title"));
        }
        // An empty confirm text falls back to the common confirm label.
        if (TextUtils.isEmpty(confirmText)) {
            confirmText = getString(ResUtil.getString("tips_common_confirm_sure_but_text"));
        }
        MtCore.instance().showDialog(this, content, confirmText,false ,runnable);
    }

    public String formatPhoneNum(String phoneNumber) {
        // Expects at least 11 characters and keeps the first three and characters 8 to 10, e.g.
        // 13812345678 becomes 138*****678; a shorter string throws
        // StringIndexOutOfBoundsException.
        return String.format("%s*****%s", phoneNumber.substring(0, 3),phoneNumber.substring(8, 11)) ;
    }

    /**
     * 跳转用户中心MainFragment
     */
    public void jumpMainFragment()
    {
        // A new instance is shown without animation; clearing the list makes main the only entry,
        // so the next back press goes to the base class back handling.
        mtpMainFragment = new MTPMainFragment() ;
        getSupportFragmentManager().beginTransaction().replace(rootViewId, mtpMainFragment,"mainFragment").commitAllowingStateLoss();

        fragments.clear() ;
        fragments.add(mtpMainFragment) ;
    }

    /**
     * 跳转到用户信息Fragment
     */
    public void jumpPersonInfoFragment()
    {
        // Pattern shared by the jump methods below: a new fragment replaces the container with the
        // enter and exit animations and is appended to the list so goBack can return to it;
        // returning through a jump method again always creates a new instance.
        mtpPersonInfoFragment = new MTPPersonInfoFragment() ;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId,mtpPersonInfoFragment,"personInfoFragment").commitAllowingStateLoss() ;
        fragments.add(mtpPersonInfoFragment) ;
    }

    /**
     * 跳转到消费记录Fragment
     */
    public void jumpConsumeRecordFragment()
    {
        mtpConsumeRecordFragment = new MTPConsumeRecordFragment() ;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId,mtpConsumeRecordFragment,"consumeRecordFragment").commitAllowingStateLoss();
        fragments.add(mtpConsumeRecordFragment) ;
    }

    /**
     * 跳转到绑定手机Fragment
     */
    public void jumpBindPhoneFragment()
    {
        mtpBindPhoneFragment = new MTPBindPhoneFragment() ;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpBindPhoneFragment,"bindPhoneFragment").commitAllowingStateLoss() ;
        fragments.add(mtpBindPhoneFragment) ;
    }



    public void jumpUnBindPhoneFragment()
    {
        mtpUnBindPhoneFragment = new MTPUnBindPhoneFragment() ;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpUnBindPhoneFragment,"unbindPhoneFragment").commitAllowingStateLoss() ;
        fragments.add(mtpUnBindPhoneFragment) ;
    }

    /**
     * 跳转到修改密码页面
     */
     public void jumpModifyPasswordFragment()
     {
         mtpResetPwdFragment = new MTPResetPwdFragment();
         getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId,mtpResetPwdFragment,"modifyPwdPhoneFragment").commitAllowingStateLoss() ;
         fragments.add(mtpResetPwdFragment) ;
     }

    /**
     * 跳转到绑定邮箱Fragment
     */
    public void jumpBindMailFragment()
    {
        mtpBindMailFragment = new MTPBindMailFragment() ;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId,mtpBindMailFragment,"bindMailFragment").commitAllowingStateLoss() ;
        fragments.add(mtpBindMailFragment) ;
    }

    /**
     * 跳转到解绑邮箱Fragment
     */
    public void jumpUnBindMailFragment()
    {
        mtpUnBindMailFragment = new MTPUnBindMailFragment() ;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId,mtpUnBindMailFragment,"unbindMailFragment").commitAllowingStateLoss() ;
        fragments.add(mtpUnBindMailFragment) ;
    }

    /**
     * 跳转到充值渠道Fragment
     * animSwitch 决定是否使用切换动画
     */
    public void jumpChargeChannelFragement(boolean animSwitch, int source, int id, double amount, int coupon, Bundle extra)
    {
        // The arguments always hold source, id, amount and coupon; the product fields are copied
        // only when extra has an "info" entry, which must be a serialized MtPayInfo.
        mtpChargeChannelFragment = new MTPChargeChannelFragment() ;
        Bundle bundle = new Bundle() ;
        bundle.putInt("source", source);
        bundle.putInt("id", id);
        bundle.putDouble("amount", amount);
        bundle.putInt("coupon", coupon);
        if (null != extra && extra.containsKey("info")) {
            MtPayInfo payInfo = (MtPayInfo)extra.getSerializable("info");
            bundle.putString("serverName", payInfo.getServerName());
            bundle.putString("productId", payInfo.getProductId());
            bundle.putString("productName", payInfo.getProductName());
            bundle.putString("tradeNo", payInfo.getTradeNo());
            bundle.putString("para", payInfo.getExtra());
            bundle.putString("notifyUrl", payInfo.getNotifyUrl());
            bundle.putInt("price", payInfo.getPrice());
        }
        mtpChargeChannelFragment.setArguments(bundle);
        // animSwitch false, as used for game payment in onCreate, swaps without animation.
        if (animSwitch) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId,mtpChargeChannelFragment,"chargeChannelFragment").commitAllowingStateLoss() ;
        } else {
            getSupportFragmentManager().beginTransaction().replace(rootViewId,mtpChargeChannelFragment,"chargeChannelFragment").commitAllowingStateLoss() ;
        }
        fragments.add(mtpChargeChannelFragment) ;
    }

    /**
     * 跳转到充值界面Fragment
     */
    public void jumpChargeFragment()
    {
        mtpChargeFragment = new MTPChargeFragment() ;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId,mtpChargeFragment,"chargeFragment").commitAllowingStateLoss() ;
        fragments.add(mtpChargeFragment) ;
    }

    /**
     * 跳转到通用通知Fragment
     */
    public void jumpNotifyFragment(String source, int flag, String result)
    {
        // goBack treats the notify page as terminal: back from it hands off to the base class
        // instead of popping the list.
        mtpNotifyFragment = new MTPNotifyFragment() ;

        Bundle bundle = new Bundle();
        bundle.putString("source",source);
        bundle.putInt("flag",flag);
        bundle.putString("result",result);
        mtpNotifyFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId,mtpNotifyFragment,"notifyFragment").commitAllowingStateLoss() ;
        fragments.add(mtpNotifyFragment) ;
    }

    /**
     * 跳转到协议Fragment
     */
    public void jumpProtocolFragment()
    {
        mtpProtocolFragment = new MTPProtocolFragment() ;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId,mtpProtocolFragment,"protocolFragment").commitAllowingStateLoss() ;
        fragments.add(mtpProtocolFragment) ;
    }

    /**
     * 跳转到设置昵称Fragment
     */
    public void jumpSetNickNameFragement(boolean jump2G)
    {
        // Shown without animation; jump2G passes through to the fragment unchanged, and the page
        // is appended even when it is the first screen, as on the nickname launch actions.
        mtpSetNickNameFragment = new MTPSetNickNameFragment() ;
        Bundle bundle = new Bundle() ;
        bundle.putBoolean("jump2G",jump2G);
        mtpSetNickNameFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(rootViewId,mtpSetNickNameFragment,"setNickNameFragment").commitAllowingStateLoss() ;
        fragments.add(mtpSetNickNameFragment) ;
    }
}
