/*
 * Holds the state that MTSDK builds on: the static result callback and the copying of MtSetting
 * into the static MtConfig fields. The host forwards its activity lifecycle calls here. Only
 * onResume and onDestroy act: onResume turns a pending auth login into a LOGIN_CANCEL report, and
 * onDestroy switches the float button off. showMessage is the toast helper that every guard in
 * MTSDK uses.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.IMtLifecycle;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.model.MtSetting;

public class MTSDKCommon implements IMtLifecycle {

    /**
     * Static, so it is shared by every instance. initConfig sets it, and every callback in MTSDK
     * and MtCore.init reads it.
     */
    public static MTSDKCallback _callback;

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

        Log.i("MTSDKLife", "onResume");

        // When the SDK is initialised and MtCore.isRetrieve is false, coming back to the activity
        // with isAuthLogin still set is reported as a cancelled login. The flag is cleared first
        // so that the next resume does not report it again.
        if (MtConfig.isInit && !MtCore.isRetrieve) {

            if (MtCore.isAuthLogin) {
                MtCore.isAuthLogin = false;
                MtCore.isRetrieve = false;
                _callback.onLogin(MTSDKCallback.LOGIN_CANCEL, "");
            }
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

        // The float button is switched off only when MtConfig says it is being shown.
        if (MtConfig.isShowFloat) {
            MtCore.instance().setFloatButton(false);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * 初始化配置信息
     *
     * @param setting
     * @param callback
     * @throws Exception
     */
    protected void initConfig(MtSetting setting, MTSDKCallback callback) throws Exception {

        // All four values are required. If any is null or empty, the exception is thrown before
        // _callback or any MtConfig field changes, so earlier settings stay in place.
        if (TextUtils.isEmpty(setting.getAppId()) || TextUtils.isEmpty(setting.getAppKey()) || TextUtils.isEmpty(setting.getAppChannel()) || TextUtils.isEmpty(setting.getGameVersion())) {
            throw new Exception("缺少参数");
        }

        _callback = callback;

        MtConfig.mtAppId = setting.getAppId();
        MtConfig.mtAppKey = setting.getAppKey();
        MtConfig.mtAppChannel = setting.getAppChannel();
        MtConfig.gameVersion = setting.getGameVersion();
        MtConfig.fromSite = setting.getFromSite();
        MtConfig.isShowUserCenterPay = setting.isShowPay();

        // The wx fields are copied only when getWxParamInfo is non-null; otherwise MtConfig keeps
        // whatever wx values it had before.
        if (setting.getWxParamInfo() != null) {
            MtConfig.wxAppId = setting.getWxParamInfo().getWxAppId();
            MtConfig.wxPayAppKey = setting.getWxParamInfo().getWxPayAppKey();
            MtConfig.wxPayPartnerId = setting.getWxParamInfo().getWxPayPartnerId();
        }
    }
    /**
     * 消息显示
     *
     * @param msg 需要显示的消息
     */
    protected void showMessage(final Context context, final String msg) {

        // A null context shows nothing. A non-null context must be an Activity because of the
        // cast, and the toast is posted to its UI thread so the guards can call this from any
        // thread.
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
