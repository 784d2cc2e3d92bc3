/*
 * Gives a game one shared entry point for SDK features. It loads a channel plugin and a message
 * plugin named in an asset properties file, forwards login, payment, lifecycle and role calls to
 * them, and talks to the YeSDK server for login, logout, orders and order checks. Shared state
 * lives in the singleton: app, init and user info, the game callback and the two plugins. Every
 * server call reads the app fields from it, so setAppInfo must run before any of them. Server
 * requests run on a new thread, and all of them except orderCheck wait for that thread with join,
 * so the caller blocks until the request and any callback it fires have finished.
 */
package cn.peltevan.yesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import cn.peltevan.yesdk.controllers.base.YeSDKLog;
import cn.peltevan.yesdk.controllers.base.YeSDKPluginInterface;
import cn.peltevan.yesdk.controllers.callback.YeSDKCallback;
import cn.peltevan.yesdk.controllers.callback.YeSDKCallbackHelper;
import cn.peltevan.yesdk.controllers.entity.AppInfo;
import cn.peltevan.yesdk.controllers.entity.DeviceInfo;
import cn.peltevan.yesdk.controllers.entity.InitInfo;
import cn.peltevan.yesdk.controllers.entity.PayInfo;
import cn.peltevan.yesdk.controllers.entity.RoleInfo;
import cn.peltevan.yesdk.controllers.entity.UserInfo;
import cn.peltevan.yesdk.controllers.test.DefaultInterface;
import cn.peltevan.yesdk.controllers.utils.phal.PhalApiClient;
import cn.peltevan.yesdk.controllers.utils.phal.PhalApiClientResponse;

import org.json.JSONObject;

/**
 * Extends the plugin interface itself, so the game can drive it like a plugin while it passes the
 * calls on to the loaded plugins.
 */
public class YeSDK extends YeSDKPluginInterface {
    /**
     * Built eagerly when the class initializes, so the constructor's asset loading and reflection
     * run the first time YeSDK is touched; YeSDKApplication must already be reachable then, or the
     * constructor takes its fallback path.
     */
    private static final YeSDK instance = new YeSDK();
    /**
     * 渠道SDK插件实例
     */
    private YeSDKPluginInterface channelYeSDKPluginInterface = null;
    /**
     * 消息SDK插件实例
     */
    private YeSDKPluginInterface messageYeSDKPluginInterface = null;

    /**
     * 是否调试
     */
    private boolean isDebug = false;

    /**
     * 安卓的Activity
     */
    private Activity activity = null;
    /**
     * 应用相关信息
     */
    private AppInfo appInfo = null;
    /**
     * 设备相关信息
     */
    private DeviceInfo deviceInfo = null;
    /**
     * SDK回调
     */
    private YeSDKCallback yeSDKCallback = null;
    /**
     * SDK日志工具
     */
    private YeSDKLog yeSDKLog = new YeSDKLog();
    /**
     * 初始化信息实例
     */
    private InitInfo initInfo = new InitInfo();
    /**
     * 用户信息实例
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * 游戏角色信息
     */
    private RoleInfo roleInfo = new RoleInfo();

    /**
     * 构造函数，从 assets 中的配置加载渠道和消息插件
     */
    public YeSDK() {
        // Any Throwable here lands in the catch below, including a missing asset, an unknown class
        // name or a class that is not a YeSDKPluginInterface; the catch then installs
        // DefaultInterface in debug mode.
        try {
            // Loads into the Properties object held by YeSDKApplication, so the keys read here are
            // also visible through that shared object.
            YeSDKApplication.getInstance().getYesdkProperties().load(YeSDKApplication.getInstance().getAssets().open("peltevan/yesdk/plugin/load.prop"));
            String ChannelActivityClass = YeSDKApplication.getInstance().getYesdkProperties().getProperty("YeSDK.Channel.Activity.Class",null);
            String messageActivityClass = YeSDKApplication.getInstance().getYesdkProperties().getProperty("YeSDK.Message.Activity.Class",null);
            Log.d("YeSDK",String.valueOf(ChannelActivityClass));
            // An empty value is skipped like a missing key, but only missing keys trigger the
            // default fallback below; for example, a file with both keys present and empty leaves
            // both plugin fields null, so every forwarding method below does nothing.
            if(ChannelActivityClass != null && ChannelActivityClass.length() > 0){
                // The named class needs an accessible no-argument constructor; newInstance passes
                // on anything that constructor throws, and the catch handles it.
                channelYeSDKPluginInterface = (YeSDKPluginInterface) Class.forName(ChannelActivityClass).newInstance();
            }
            if(messageActivityClass != null && messageActivityClass.length() > 0){
                messageYeSDKPluginInterface= (YeSDKPluginInterface) Class.forName(messageActivityClass).newInstance();
            }
            // The fallback applies only when both keys are missing: DefaultInterface becomes the
            // channel plugin and debug is switched on.
            if(ChannelActivityClass == null && messageActivityClass == null){
                channelYeSDKPluginInterface = new DefaultInterface();
                setDebug(true);
            }
        } catch (Throwable e) {
            // The message plugin is still null here, because it is assigned only after every step
            // that can throw.
            this.channelYeSDKPluginInterface = new DefaultInterface();
            setDebug(true);
            Log.e("YeSDK",e.getLocalizedMessage(),e);
        }
    }
    /**
     * The methods below read the info objects, the log and the callback through this singleton
     * rather than through this, even when called on another instance built by the public
     * constructor.
     */
    public static YeSDK getInstance() {
        return instance;
    }

    /**
     * The YeSDK server's address; the system property yesdk.server points it elsewhere.
     */
    private static String serverUrl() {
        // Read on every call, so changing the property affects the next request without a restart.
        return System.getProperty("yesdk.server", "https://server.sdkplatform.example/v2/");
    }
    public YeSDKLog getYeSDKLog() {
        return yeSDKLog;
    }

    public void setYeSDKLog(YeSDKLog yeSDKLog) {
        this.yeSDKLog = yeSDKLog;
    }
    public InitInfo getInitInfo() {
        return initInfo;
    }

    public void setInitInfo(InitInfo initInfo) {
        this.initInfo = initInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
    /**
     * Must be called before any server request, since each one dereferences appInfo for the app
     * id, key and channel id.
     */
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    public UserInfo getUserInfo() {
        return userInfo;
    }
    /**
     * YeSDKLogout replaces the user info through this setter, so a reference held to the old
     * object no longer reflects the session.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
    public YeSDKPluginInterface getChannelYeSDKPluginInterface() {
        return channelYeSDKPluginInterface;
    }
    public YeSDKPluginInterface getMessageYeSDKPluginInterface() {
        return messageYeSDKPluginInterface;
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * The constructor sets this to true whenever it falls back to DefaultInterface.
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * 初始化
     */
    @Override
    public void init(){
        // Lifecycle-style calls go to the channel plugin first and then to the message plugin;
        // only the channel branch writes the debug log, which records a method name taken from the
        // current stack trace.
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().init();
        }
        if(getMessageYeSDKPluginInterface() != null) {
            getMessageYeSDKPluginInterface().init();
        }
    }
    /**
     * 登录
     */
    @Override
    public void login() {
        // Login, logout, account switching, the user centre and the role events reach only the
        // channel plugin; without one they do nothing.
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().login();
        }
    }

    /**
     * 登出
     */
    @Override
    public void logout() {
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().logout();
        }
    }

    /**
     * 支付，先向服务器请求订单，成功后交给插件支付
     * @param payInfo 支付参数
     */
    @Override
    public void pay(final PayInfo payInfo) {
        // A plugin receives payInfo only after the order request succeeds, by which point it
        // carries the server-side fields filled in below.
        try{
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(), "[调用]", payInfo);
            // A one-element array lets the anonymous Runnable write a result into a local that it
            // can capture only as final; the join below makes that write visible to this thread.
            final boolean[] isGetPayInfoSuccess = {false};
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sends the app identity, the game's order fields and the init and login
                        // tokens; a null appInfo throws here, and the order is then reported as
                        // failed.
                        PhalApiClientResponse response = PhalApiClient.create().withHost(serverUrl()).withService("YeSDK.Order")
                                .withParams("yesdkAppId", String.valueOf(getInstance().getAppInfo().getYesdkAppId())).withParams("yesdkAppKey", getInstance().getAppInfo().getYesdkAppKey())
                                .withParams("yesdkAppChannelId", String.valueOf(getInstance().getAppInfo().getYesdkChannelId())).withParams("yesdkAppExtra", String.valueOf(getInstance().getAppInfo().getYesdkExtra()))
                                .withParams("productId", payInfo.getProductId()).withParams("productCount", String.valueOf(payInfo.getProductCount())).withParams("productExtend", payInfo.getProductExtend())
                                .withParams("gameOrderId", payInfo.getGameOrderId()).withParams("gameOrderDesc", payInfo.getGameOrderDesc()).withParams("gameNotifyUrl", payInfo.getGameNotifyUrl())
                                .withParams("initUnique", getInstance().getInitInfo().getInitUnique()).withParams("loginUnique", getInstance().getUserInfo().getLoginUnique())
                                .request();
                        // The raw server ret is stored as the error code, so a success leaves 200
                        // in payInfo rather than zero.
                        payInfo.setErrorCode(response.getRet());
                        payInfo.setErrorMessage(response.getMsg());
                        if(response.getRet() == 200) {
                            // The data field must be a JSON object string; anything else throws
                            // JSONException and the order fails.
                            JSONObject dataJsonObject = new JSONObject(response.getData());
                            payInfo.setProductName(dataJsonObject.optString("productName"));
                            // optString returns an empty string when productPrice is absent, and
                            // Float.valueOf then throws; for example, data without a price takes
                            // the catch path and the order counts as failed even though ret was
                            // 200.
                            payInfo.setProductPrice(Float.valueOf(dataJsonObject.optString("productPrice")));
                            payInfo.setChannelProductId(dataJsonObject.optString("channelProductId"));
                            // YeSDKOrderStatus later sends this id for the same payInfo.
                            payInfo.setYesdkOrderId(dataJsonObject.optString("yesdkOrderId"));
                            payInfo.setProductDesc(dataJsonObject.optString("productDesc"));
                            // onlineConfig ends up null when the response has no object under that
                            // key, since optJSONObject returns null in that case.
                            payInfo.setOnlineConfig(dataJsonObject.optJSONObject("onlineConfig"));
                            getInstance().getYeSDKLog().debug("支付[订单请求][成功]: ", payInfo.toString());
                            isGetPayInfoSuccess[0] = true;
                        }else{
                            getInstance().getYeSDKLog().debug("支付[订单请求][失败]: ", payInfo);
                            isGetPayInfoSuccess[0] = false;
                        }
                    } catch (Exception e) {
                        // errorCode keeps whatever it held before the failure: the server ret if
                        // the request returned, otherwise its earlier value.
                        payInfo.setErrorMessage(e.getLocalizedMessage());
                        isGetPayInfoSuccess[0] = false;
                    }
                }
            });
            thread.start();
            // Blocks the calling thread until the order request finishes; an interrupt makes join
            // throw InterruptedException, which the outer catch handles.
            thread.join();
            // A success goes to the channel plugin, or to the message plugin when there is no
            // channel plugin; if neither exists, the order is created but no payment starts and no
            // callback fires.
            if(isGetPayInfoSuccess[0] == false) {
                YeSDKCallbackHelper.PayFailure(payInfo);
            }else if(getChannelYeSDKPluginInterface() != null) {
                getChannelYeSDKPluginInterface().pay(payInfo);
            }else if(getMessageYeSDKPluginInterface() != null) {
                getMessageYeSDKPluginInterface().pay(payInfo);
            }
        }catch (Exception e) {
            // Reached on interruption or when a plugin's pay throws; the failure is reported only
            // if a game callback has been set.
            payInfo.setErrorMessage(e.toString());
            if(getInstance().getYeSDKCallback() != null) {
                YeSDKCallbackHelper.PayFailure(payInfo);
            }
        }
    }

    /**
     * Activity 回调
     * @param newConfig 新的配置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().onConfigurationChanged(newConfig);
        }
        if(getMessageYeSDKPluginInterface() != null) {
            getMessageYeSDKPluginInterface().onConfigurationChanged(newConfig);
        }
    }

    /**
     * 退出
     */
    @Override
    public void exit() {
        // Unlike the lifecycle calls, exit and moreGame go to exactly one plugin: the channel
        // plugin when present, otherwise the message plugin.
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().exit();
        }else if(getMessageYeSDKPluginInterface() != null) {
            getMessageYeSDKPluginInterface().exit();
        }
    }

    /**
     * 更多游戏
     */
    @Override
    public void moreGame(){
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().moreGame();
        }else if(getMessageYeSDKPluginInterface() != null) {
            getMessageYeSDKPluginInterface().moreGame();
        }
    }

    /**
     * 切换登录
     */
    @Override
    public void switchAccount() {
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().switchAccount();
        }
    }

    /**
     * 显示用户中心
     */
    @Override
    public void showUserCenter() {
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().showUserCenter();
        }
    }

    /**
     * Activity 回调
     * @param savedInstanceState Bundle 保存的信息
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().onCreate(savedInstanceState);
        }
        if(getMessageYeSDKPluginInterface() != null) {
            getMessageYeSDKPluginInterface().onCreate(savedInstanceState);
        }
    }
    /**
     * Activity 回调
     */
    @Override
    public void onResume() {
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().onResume();
        }
        if(getMessageYeSDKPluginInterface() != null) {
            getMessageYeSDKPluginInterface().onResume();
        }
    }

    /**
     * Activity 回调
     */
    @Override
    public void onPause(){
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().onPause();
        }
        if(getMessageYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getMessageYeSDKPluginInterface().onPause();
        }
    }
    /**
     * Activity 回调
     */
    @Override
    public void onStop(){
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().onStop();
        }
        if(getMessageYeSDKPluginInterface() != null) {
            getMessageYeSDKPluginInterface().onStop();
        }
    }
    /**
     * Activity 回调
     */
    @Override
    public void onRestart() {
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().onRestart();
        }
        if(getMessageYeSDKPluginInterface() != null) {
            getMessageYeSDKPluginInterface().onRestart();
        }
    }
    /**
     * Activity 回调
     */
    @Override
    public void onStart() {
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().onStart();
        }
        if(getMessageYeSDKPluginInterface() != null) {
            getMessageYeSDKPluginInterface().onStart();
        }
    }
    /**
     * Activity 回调
     */
    @Override
    public void onDestroy() {
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().onDestroy();
        }
        if(getMessageYeSDKPluginInterface() != null) {
            getMessageYeSDKPluginInterface().onDestroy();
        }
    }

    /**
     * 上报角色信息（不做处理）
     * @param roleInfo roleInfo 角色相关信息
     */
    @Override
    public void reportRole(RoleInfo roleInfo) {
    }

    /**
     * 角色上报
     */
    @Override
    public void roleReport() {
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().roleReport();
        }
    }

    /**
     * 角色创建
     */
    @Override
    public void roleCreate() {
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().roleCreate();
        }
    }

    /**
     * 角色升级
     */
    @Override
    public void roleLevelChange() {
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().roleLevelChange();
        }
    }

    /**
     * Activity 回调
     * @param intent Intent 实例
     */
    @Override
    public void onNewIntent(Intent intent) {
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().onNewIntent(intent);
        }
        if(getMessageYeSDKPluginInterface() != null) {
            getMessageYeSDKPluginInterface().onNewIntent(intent);
        }
    }

    /**
     * Activity 回调
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data data信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code, result code and intent pass unchanged to both plugins, channel first.
        if(getChannelYeSDKPluginInterface() != null) {
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(),"[调用]");
            getChannelYeSDKPluginInterface().onActivityResult(requestCode, resultCode, data);
        }
        if(getMessageYeSDKPluginInterface() != null) {
            getMessageYeSDKPluginInterface().onActivityResult(requestCode, resultCode, data);
        }
    }

    /* ---------------------------------- 通用方法 ---------------------------------- */
    public void YeSDKLogin() {
        // Exchanges the platform credentials already stored in userInfo for a YeSDK login; this
        // method waits on the worker thread, so the game callback fires on that thread before this
        // method returns.
        try{
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(), "[调用]");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Needs appInfo and the game callback to be set; platformUid, platformToken
                    // and platformUserName are sent as they currently stand in userInfo.
                    try {
                        //请求登录接口
                        PhalApiClientResponse response = PhalApiClient.create().withHost(serverUrl()).withService("YeSDK.Login")
                                .withParams("yesdkAppId", String.valueOf(getInstance().getAppInfo().getYesdkAppId())).withParams("yesdkAppKey", getInstance().getAppInfo().getYesdkAppKey())
                                .withParams("yesdkAppChannelId", String.valueOf(getInstance().getAppInfo().getYesdkChannelId())).withParams("yesdkAppExtra", String.valueOf(getInstance().getAppInfo().getYesdkExtra()))
                                .withParams("initUnique", getInstance().getInitInfo().getInitUnique())
                                .withParams("platformUid", getInstance().getUserInfo().getPlatformUid()).withParams("platformToken", getInstance().getUserInfo().getPlatformToken())
                                .withParams("platformUserName", getInstance().getUserInfo().getPlatformUserName()).request();
                        //记录请求结果
                        getInstance().getUserInfo().setErrorCode(response.getRet());
                        // Both error fields are written before the branch, so the user info string
                        // handed to the game carries the server ret and message on success and on
                        // failure.
                        getInstance().getUserInfo().setErrorMessage(response.getMsg());
                        if(response.getRet() == 200) {
                            JSONObject jsonObject = new JSONObject(response.getData());
                            // This log line runs before the fields below are updated, so it shows
                            // the pre-login values.
                            getInstance().getYeSDKLog().debug("登录[成功]: ", getInstance().getUserInfo().toString());
                            //更新用户信息
                            getInstance().getUserInfo().setLoginUnique(jsonObject.optString("loginUnique"));
                            // Server values overwrite the local platform fields; optString gives
                            // an empty string for a missing key, which makes isLogin report false
                            // afterwards.
                            getInstance().getUserInfo().setPlatformUid(jsonObject.optString("platformUid"));
                            getInstance().getUserInfo().setPlatformUserName(jsonObject.optString("platformUserName"));
                            getInstance().getUserInfo().setJsonObject(jsonObject);
                            //渠道登录回调
                            if(getChannelYeSDKPluginInterface() != null) {
                                getInstance().getYeSDKLog().debug("onLoginSuccessAfter","[调用]");
                                // The channel plugin is notified before the game callback fires,
                                // so its post-login work runs first on this worker thread.
                                getChannelYeSDKPluginInterface().onLoginSuccessAfter();
                            }
                            //游戏回调
                            getInstance().getYeSDKLog().debug("登录","[成功]");
                            getInstance().getYeSDKCallback().callback(YeSDKCallback.LOGIN, YeSDKCallback.SUCCESS, getInstance().getUserInfo().toString());
                        }else{
                            getInstance().getYeSDKLog().debug("登录[失败]: ", getInstance().getUserInfo().toString());
                            //游戏回调
                            getInstance().getYeSDKCallback().callback(YeSDKCallback.LOGIN, YeSDKCallback.FAILURE, getInstance().getUserInfo().toString());
                        }
                    } catch (Exception e) {
                        // Any failure, such as a non-JSON data field or a null appInfo, ends in a
                        // LOGIN FAILURE callback carrying the exception message.
                        getInstance().getUserInfo().setErrorMessage(e.getLocalizedMessage());
                        getInstance().getYeSDKLog().debug("登录[失败]: ", getInstance().getUserInfo().toString());
                        //游戏回调
                        getInstance().getYeSDKCallback().callback(YeSDKCallback.LOGIN, YeSDKCallback.FAILURE, getInstance().getUserInfo().toString());
                    }
                }
            });
            thread.start();
            thread.join();
        } catch (Exception e) {
            // Reached when join is interrupted; the worker may still be running and can fire its
            // own callback later.
            getInstance().getUserInfo().setErrorMessage(e.getLocalizedMessage());
            getInstance().getYeSDKLog().debug("登录[失败]: ", getInstance().getUserInfo().toString());
            //游戏回调
            getInstance().getYeSDKCallback().callback(YeSDKCallback.LOGIN, YeSDKCallback.FAILURE, getInstance().getUserInfo().toString());
        }
    }
    /**
     * Ends the YeSDK session identified by loginUnique; like login, it waits for the worker thread
     * and reports through the game callback, with an empty JSON object as the data.
     */
    public void YeSDKLogout() {
        try{
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(), "[调用]");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PhalApiClientResponse response = PhalApiClient.create().withHost(serverUrl()).withService("YeSDK.Logout")
                                .withParams("yesdkAppId", String.valueOf(getInstance().getAppInfo().getYesdkAppId())).withParams("yesdkAppKey", getInstance().getAppInfo().getYesdkAppKey())
                                .withParams("yesdkAppChannelId", String.valueOf(getInstance().getAppInfo().getYesdkChannelId())).withParams("loginUnique", getInstance().getUserInfo().getLoginUnique())
                                .request();
                        //初始化用户信息
                        getInstance().setUserInfo(new UserInfo());
                        // The old user info was replaced just above, before ret is checked, so
                        // once the request returns the local session is dropped whether or not the
                        // server accepted the logout.
                        getInstance().getUserInfo().setErrorCode(response.getRet());
                        getInstance().getUserInfo().setErrorMessage(response.getMsg());
                        if(response.getRet() == 200) {
                            getInstance().getYeSDKLog().debug("登出[成功]: ", getInstance().getUserInfo().toString());
                            getInstance().getYeSDKCallback().callback(YeSDKCallback.LOGOUT, YeSDKCallback.SUCCESS, "{}");
                        }else{
                            getInstance().getYeSDKLog().debug("登出[失败]: ", getInstance().getUserInfo().toString());
                            //游戏回调
                            getInstance().getYeSDKCallback().callback(YeSDKCallback.LOGOUT, YeSDKCallback.FAILURE, "{}");
                        }
                    } catch (Exception e) {
                        // If the request itself threw, the old user info is still in place here,
                        // so the session fields remain.
                        getInstance().getUserInfo().setErrorMessage(e.getLocalizedMessage());
                        getInstance().getYeSDKLog().debug("登出[失败]: ", getInstance().getUserInfo().toString());
                        //游戏回调
                        getInstance().getYeSDKCallback().callback(YeSDKCallback.LOGOUT, YeSDKCallback.FAILURE, "{}");
                    }
                }
            });
            thread.start();
            thread.join();
        } catch (Exception e) {
            getInstance().getUserInfo().setErrorMessage(e.getLocalizedMessage());
            getInstance().getYeSDKLog().debug("登出[失败]: ", getInstance().getUserInfo().toString());
            //游戏回调
            getInstance().getYeSDKCallback().callback(YeSDKCallback.LOGOUT, YeSDKCallback.FAILURE, "{}");
        }
    }
    /**
     * Reports a new status for the YeSDK order in payInfo and ignores the response; failures are
     * only logged and no game callback fires. The status is sent as its decimal string, for
     * example 2 becomes "2".
     */
    public void YeSDKOrderStatus(final PayInfo payInfo, final int status) {
        try{
            getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(), "[调用]");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //上报订单状态
                        PhalApiClient.create().withHost(serverUrl()).withService("YeSDK.OrderStatus")
                                .withParams("yesdkAppId", String.valueOf(getInstance().getAppInfo().getYesdkAppId())).withParams("yesdkAppKey", getInstance().getAppInfo().getYesdkAppKey())
                                .withParams("yesdkAppChannelId", String.valueOf(getInstance().getAppInfo().getYesdkChannelId())).withParams("yesdkOrderId", payInfo.getYesdkOrderId())
                                .withParams("yesdkOrderStatus", String.valueOf(status)).request();
                    } catch (Exception e) {
                        getInstance().getYeSDKLog().error(e);
                    }
                }
            });
            thread.start();
            // Waits for the report to finish, so the caller is blocked for the whole request.
            thread.join();
        } catch (Exception e) {
            getInstance().getYeSDKLog().error(e);
        }
    }
    public YeSDKCallback getYeSDKCallback() {
        return yeSDKCallback;
    }
    /**
     * Must be set before YeSDKLogin, YeSDKLogout and orderCheck, which call the callback directly.
     */
    public void setYeSDKCallback(YeSDKCallback yeSDKCallback) {
        this.yeSDKCallback = yeSDKCallback;
    }
    public Activity getActivity() {
        return activity;
    }
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /* ---------------------------------- 扩展插件方法 ---------------------------------- */
    /**
     * 获取登录状态
     * @return 是否登录
     */
    public boolean isLogin() {
        // Login state is inferred from platformUid alone: null or empty means logged out, for
        // example after a login response without platformUid, which stores an empty string.
        getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(), "[调用]");
        return getInstance().getUserInfo().getPlatformUid() != null && getInstance().getUserInfo().getPlatformUid().length() > 0;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * 获取订单信息
     * @param yesdkOrderId 订单ID
     */
    @Override
    public void orderCheck(final String yesdkOrderId) {
        // Unlike the other server calls, this one does not join: it returns at once, and the
        // result arrives only through the ORDER_CHECK callback, fired on the worker thread.
        getInstance().getYeSDKLog().debug(Thread.currentThread().getStackTrace()[2].getMethodName(), "[调用]");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PhalApiClientResponse response = PhalApiClient.create().withHost(serverUrl()).withService("YeSDK.CheckOrder")
                            .withParams("yesdkAppId", String.valueOf(getInstance().getAppInfo().getYesdkAppId()))
                            .withParams("yesdkAppKey", getInstance().getAppInfo().getYesdkAppKey())
                            .withParams("yesdkAppChannelId", String.valueOf(getInstance().getAppInfo().getYesdkChannelId()))
                            .withParams("yesdkOrderId", yesdkOrderId).request();
                    PayInfo payInfo = new PayInfo();
                    // Maps ret 200 to 0 and anything else to 1, unlike pay, which stores the raw
                    // ret; for example, ret 500 gives error code 1.
                    payInfo.setErrorCode(response.getRet() == 200 ? 0 : 1);
                    payInfo.setErrorMessage(response.getMsg());
                    if(response.getRet() == 200) {
                        JSONObject dataJsonObject = new JSONObject(response.getData());
                        payInfo.setProductId(dataJsonObject.optString("productId"));
                        payInfo.setProductName(dataJsonObject.optString("productName"));
                        // optDouble returns NaN when productPrice is missing or not numeric, so
                        // the price becomes NaN here instead of throwing as it does in pay.
                        payInfo.setProductPrice((float) dataJsonObject.optDouble("productPrice"));
                        // The whole data object is stored as onlineConfig, not a nested field of
                        // it.
                        payInfo.setOnlineConfig(dataJsonObject);
                        // An order counts as successful only when ret is 200 and yesdkOrderStatus
                        // is exactly "success"; a missing status reads as an empty string and
                        // reports FAILURE with the order data attached.
                        if (dataJsonObject.optString("yesdkOrderStatus").equals("success")){
                            getInstance().getYeSDKLog().debug("获得订单状态[成功]: ", payInfo.toString());
                            getInstance().getYeSDKCallback().callback(YeSDKCallback.ORDER_CHECK, YeSDKCallback.SUCCESS, payInfo.toString());
                        }else {
                            getInstance().getYeSDKLog().debug("获得订单状态[失败]: ", payInfo.toString());
                            getInstance().getYeSDKCallback().callback(YeSDKCallback.ORDER_CHECK, YeSDKCallback.FAILURE, payInfo.toString());
                        }
                    }else{
                        getInstance().getYeSDKLog().debug("获得订单状态[失败]: ", payInfo.toString());
                        getInstance().getYeSDKCallback().callback(YeSDKCallback.ORDER_CHECK, YeSDKCallback.FAILURE, payInfo.toString());
                    }
                } catch (Exception e) {
                    // On an exception, the callback gets an empty JSON object instead of the order
                    // data.
                    getInstance().getYeSDKLog().error(e);
                    getInstance().getYeSDKCallback().callback(YeSDKCallback.ORDER_CHECK, YeSDKCallback.FAILURE, "{}");
                }
            }
        });
        // The thread is started and not kept, so nothing can wait for or cancel the check.
        thread.start();
    }
}
