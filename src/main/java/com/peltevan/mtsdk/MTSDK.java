/*
 * Gives the game one entry point, a lazily created single instance, for init, login, logout, pay
 * and the guest check. Each public method first checks the static flags MtConfig.isInit and, where
 * needed, MtConfig.isLogin; if a check fails it only shows a toast, except pay, which also reports
 * PAY_FAILURE. Otherwise the work is handed to MtCore, mostly on the UI thread. Results go back
 * through the static _callback that initConfig in MTSDKCommon stores. In this class isInit turns
 * true only inside init's success function, so init must succeed before the other calls do
 * anything.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.config.Defines;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.core.interfaces.functions.Func0;
import com.peltevan.mtsdk.core.interfaces.functions.Func1;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.mtsdk.model.MtSetting;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;

public class MTSDK extends MTSDKCommon {

    String TAG = "MTSDK";

    /**
     * The single instance that getInstance returns, created on the first call.
     */
    private static MTSDK _mtSDK;

    /**
     * The outer null check skips the lock once the instance exists. The inner check, made under
     * the class lock, stops two threads racing on the first call from each creating an instance.
     */
    public static MTSDK getInstance() {
        if (_mtSDK == null) {
            synchronized (MTSDK.class) {
                if (_mtSDK == null) {
                    _mtSDK = new MTSDK();
                }
            }
        }
        return _mtSDK;
    }

    /**
     * 初始化 SDK
     *
     * @param activity
     * @param setting  SDK 初始化参数
     * @param callback SDK 初始化回调
     */
    public void init(final Activity activity, final MtSetting setting, final MTSDKCallback callback) {

        // After a successful init, later calls do nothing and fire no callback. While isInit is
        // false, including after a failed init, init can be called again.
        if (!MtConfig.isInit) {
            Log.i(TAG, "--------setting. " + setting.toString());
            Log.i(TAG, "--------callback. " + callback);
            Log.i(TAG, "--------context. " + activity.getClass());

            // When init is called off the main thread, it returns before any of this runs, so the
            // result only ever arrives through the callback.
            activity.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {

                                           try {

                                               ResUtil.init(activity);

                                               // initConfig throws when the app id, key, channel or
                                               // game version is empty, and that lands in the catch
                                               // below. It stores the new callback only after that
                                               // check, so on a first call with missing values
                                               // _callback is still null and no INIT_FAILURE is
                                               // sent.
                                               initConfig(setting, callback); //初始化参数

                                               // Success function: MtCore calls it with a string,
                                               // which is shown as an announcement before the SDK
                                               // is marked initialised.
                                               MtCore.instance().init(activity, new Func1<String, Void>() {
                                                   @Override
                                                   public Void call(String s) {
                                                       MtCore.instance().showAnnouncement(activity, s);

                                                       // With a null callback, isInit stays false even on
                                                       // success, so every later call keeps treating the
                                                       // SDK as not initialised.
                                                       if (_callback != null) {
                                                           MtConfig.isInit = true;
                                                           _callback.onInit(MTSDKCallback.INIT_SUCCESS);
                                                       }

                                                       return null;
                                                   }
                                               }, new Func0() {
                                                   // Failure function: keeps isInit false and reports
                                                   // INIT_FAILURE.
                                                   @Override
                                                   public Object call() {
                                                       if (_callback != null) {
                                                           MtConfig.isInit = false;
                                                           _callback.onInit(MTSDKCallback.INIT_FAILURE);
                                                       }
                                                       return null;
                                                   }
                                               }, MTSDKCommon._callback);
                                           } catch (Exception e) {
                                               // Any exception in the setup steps above, including
                                               // a missing parameter, is turned into the same
                                               // INIT_FAILURE as a failure reported by MtCore.
                                               Log.i(TAG, "init exp. " + e.getMessage());

                                               if (_callback != null) {
                                                   MtConfig.isInit = false;
                                                   _callback.onInit(MTSDKCallback.INIT_FAILURE);
                                               }
                                           }
                                       }
                                   }
            );
        }
    }

    /**
     * 登录
     *
     * @param activity
     */
    public void login(final Activity activity) {

        // Login before init only shows a toast, and the callback is not told.
        if (!MtConfig.isInit) {
            showMessage(activity, activity.getString(ResUtil.getString(activity, "mtsdk_message_on_init")));
        } else {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                            // Only an exception thrown at once by this call becomes LOGIN_FAILURE
                            // here, with an empty string as the second argument. Any other login
                            // result comes from MtCore.
                            MtCore.instance().getLogin(activity);
                    }catch (Exception e) {
                        MtCore.log.e(e);

                        if (_callback != null) {
                            MtConfig.isLogin = false;
                            _callback.onLogin(MTSDKCallback.LOGIN_FAILURE, "");
                        }
                    }

                }
            });
        }
    }

    /**
     * 注销
     *
     * @param activity
     */
    public void logout(final Activity activity) {

        // Init is checked before login, so an uninitialised SDK always shows the init message.
        // Neither case calls the callback.
        if (!MtConfig.isInit) {
            showMessage(activity, activity.getString(ResUtil.getString(activity, "mtsdk_message_on_init")));
        } else if (!MtConfig.isLogin) {
            showMessage(activity, activity.getString(ResUtil.getString(activity, "mtsdk_message_on_login")));
        } else {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // MtCore.logout tells the callback itself.
                    MtCore.instance().logout();
                }
            });
        }
    }

    /**
     * 充值
     *
     * @param activity
     * @param payInfo  充值信息
     */
    public void pay(final Activity activity, MtPayInfo payInfo) {

        // In each early exit below, payNotOpened sends PAY_FAILURE, so the caller always gets an
        // answer when no pay screen opens.
        if (!MtConfig.isInit) {
            showMessage(activity, activity.getString(ResUtil.getString(activity, "mtsdk_message_on_init")));
            payNotOpened();
        } else if (!MtConfig.isLogin) {
            showMessage(activity, activity.getString(ResUtil.getString(activity, "mtsdk_message_on_login")));
            payNotOpened();
        } else {

            boolean isGuest = MtCore.instance().isGuest();
            // A guest account cannot pay. It is offered an account upgrade instead, and the
            // Runnable opens the passport screen with the register-bind action.
            if (isGuest) {

                MtCore.log.i("pay upgrade tips. show");

                MtCore.instance().showDialog(activity,
                        activity.getString(
                                ResUtil.getString("tips_dialog_account_upgrade"))
                        , activity.getString(ResUtil.getString("mtp_bind_upgrade_text")),
                        true, new Runnable() {
                            @Override
                            public void run() {

                                Intent intent = new Intent(activity, MTPPassportRootAty.class);
                                intent.setAction(Defines.INTENT_ACTION_REGISTER_BIND);

                                activity.startActivity(intent);
                            }
                        });
                // This runs right after the dialog is shown, not after the user acts on it, so
                // this pay attempt ends as failed even if the account is then upgraded.
                payNotOpened();

            } else {

                // A null payInfo or an empty notify URL is treated as bad input, and the order
                // fails before any screen opens.
                if (payInfo == null || TextUtils.isEmpty(payInfo.getNotifyUrl())) {
                    showMessage(activity, activity.getString(ResUtil.getString(activity, "mtsdk_message_on_pay_param_err")));
                    payNotOpened();
                    return;
                }

                // The pay screen has to read the info under the extra "payInfo" and then the key
                // "info" inside that Bundle, so MtPayInfo must stay Serializable.
                final Bundle bundle = new Bundle();
                bundle.putSerializable("info", payInfo);
                final Intent intent = new Intent(activity, MTPUsercenterRootAty.class);
                // setFlags replaces any earlier flags and opens the pay screen with no transition
                // animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setAction(Defines.INTENT_ACTION_PAY);
                intent.putExtra("payInfo", bundle);

                activity.runOnUiThread(new Runnable() { // 确保在主线程中执行
                    @Override
                    public void run() {
                        activity.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * A pay that opens no pay screen is answered at once as failed, so that the caller's order is
     * not left open.
     */
    private void payNotOpened() {
        if (_callback != null) _callback.onBuy(MTSDKCallback.PAY_FAILURE);
    }

    /**
     * 是否当前为游客登录
     *
     * @param activity
     * @return 返回是（true）或否(false)
     */
    public boolean isGuest(Activity activity) {

        // Before init this returns false and shows the init toast, so a false result does not
        // prove the user is a full account.
        if (!MtConfig.isInit) {
            showMessage(activity, activity.getString(ResUtil.getString(activity, "mtsdk_message_on_init")));
            return false;
        }

        return MtCore.instance().isGuest();
    }
}
