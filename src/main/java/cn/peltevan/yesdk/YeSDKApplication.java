/*
 * Runs SDK startup when the app process starts. It fills YeSDK's app and device info, installs a
 * crash handler, and loads up to two lifecycle hooks named in an asset properties file. It then
 * sends an init request and stores the reply in YeSDK's InitInfo. onCreate waits for that request
 * to end before calling the hooks' onCreate, so the hooks start after InitInfo holds the server
 * result or the error. The low-memory, attach and terminate callbacks are forwarded to whichever
 * hooks exist, channel hook first, and other code reaches this object through the static
 * getInstance.
 */
package cn.peltevan.yesdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.peltevan.yesdk.controllers.base.YeSDKApplicationInterface;
import cn.peltevan.yesdk.controllers.entity.AppInfo;
import cn.peltevan.yesdk.controllers.entity.DeviceInfo;
import cn.peltevan.yesdk.controllers.test.DefaultYeSDKApplicationInterface;
import cn.peltevan.yesdk.controllers.utils.phal.PhalApiClient;
import cn.peltevan.yesdk.controllers.utils.phal.PhalApiClientResponse;

import java.util.Properties;

import org.json.JSONObject;

public class YeSDKApplication extends Application {

	/**
	 * Set by the constructor, which the platform runs before onCreate; getInstance returns null
	 * until then.
	 */
	private static YeSDKApplication instance = null;
	/**
	 * Default host for the init request; a system property named yesdk.init.server is used instead
	 * when set.
	 */
	public final static String YESDK_SERVER_URL = "https://server.sdkhost.example/v2/";

	private final String TAG = "YeSDK";

	/**
	 * Hooks created by reflection in onCreate; either stays null when its class name is absent, so
	 * the lifecycle forwards check for null first.
	 */
	private YeSDKApplicationInterface channelApplicationInterface = null;
	private YeSDKApplicationInterface messageApplicationInterface = null;
	/**
	 * Filled from the plugin asset in onCreate and empty before that.
	 */
	private Properties yesdkProperties = new Properties();

	public YeSDKApplication() {
		instance = this;
	}

	public static YeSDKApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Debug is switched on before AppInfo is built, so errors its constructor logs through
		// YeSDKLog, which prints only in debug mode, are shown.
		YeSDK.getInstance().setDebug(true);
		// App and device info must be set before the init thread starts, because its request reads
		// both.
		YeSDK.getInstance().setAppInfo(new AppInfo(this));
		YeSDK.getInstance().setDeviceInfo(new DeviceInfo(this));
		// Replaces the default handler: any uncaught throwable on any thread is logged under the
		// SDK tag, then the process kills itself.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException (Thread thread, Throwable error) {
				Log.e(TAG, error.getLocalizedMessage(), error);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		try {
			// Keys come from assets/peltevan/yesdk/plugin/load.prop; an absent or empty class
			// name leaves that hook null.
			getYesdkProperties().load(getAssets().open("peltevan/yesdk/plugin/load.prop"));
			String channelEntryName = getYesdkProperties().getProperty("YeSDK.Channel.Application.Class", null);
			String messageEntryName = getYesdkProperties().getProperty("YeSDK.Message.Application.Class", null);
			if (channelEntryName != null && channelEntryName.length() > 0) {
				@SuppressWarnings("unchecked")
				Class<YeSDKApplicationInterface> channelClass = (Class<YeSDKApplicationInterface>) Class.forName(channelEntryName);
				// newInstance needs an accessible no-argument constructor; if it or Class.forName
				// fails, control jumps to the catch, so a failing channel class also means the
				// message hook is never tried.
				channelApplicationInterface = channelClass.newInstance();
			}
			if (messageEntryName != null && messageEntryName.length() > 0) {
				@SuppressWarnings("unchecked")
				Class<YeSDKApplicationInterface> messagelClass = (Class<YeSDKApplicationInterface>) Class.forName(messageEntryName);
				messageApplicationInterface = messagelClass.newInstance();
			}
		} catch (Throwable error) {
			// Any throwable above, including a class that is not a YeSDKApplicationInterface, is
			// logged; without a channel hook the default one is used, and a hook already created is kept.
			Log.e(TAG, error.getLocalizedMessage(), error);
			if (channelApplicationInterface == null) channelApplicationInterface = new DefaultYeSDKApplicationInterface();
		}
		// The platform called attachBaseContext before the hooks existed, so they get the base context now.
		if (channelApplicationInterface != null) channelApplicationInterface.attachBaseContext(getBaseContext());
		if (messageApplicationInterface != null) messageApplicationInterface.attachBaseContext(getBaseContext());
		try {
			// The request runs on its own thread, and join below makes onCreate block until the
			// whole request and its InitInfo updates finish.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						// Every parameter is sent as a string, so int fields pass through
						// String.valueOf and a null extra becomes the text null. getVersion is
						// called on the channel hook here; when no channel hook exists, the
						// exception lands in the catch below and becomes InitInfo's error message.
						PhalApiClientResponse phalApiClientResponse = PhalApiClient.create().withHost(System.getProperty("yesdk.init.server", YESDK_SERVER_URL)).withService("YeSDK.InitApp")
								.withParams("yesdkAppId", String.valueOf(YeSDK.getInstance().getAppInfo().getYesdkAppId()))
								.withParams("yesdkAppKey", YeSDK.getInstance().getAppInfo().getYesdkAppKey())
								.withParams("yesdkAppChannelId", String.valueOf(YeSDK.getInstance().getAppInfo().getYesdkChannelId()))
								.withParams("yesdkAppExtra", String.valueOf(YeSDK.getInstance().getAppInfo().getYesdkExtra()))
								.withParams("yesdkVersionName", YeSDK.getInstance().getAppInfo().getYesdkVersion())
								.withParams("yesdkAppChannelVersion", channelApplicationInterface.getVersion())
								.withParams("applicationName", YeSDK.getInstance().getAppInfo().getAppName())
								.withParams("applicationPackageName", YeSDK.getInstance().getAppInfo().getPackageName())
								.withParams("applicationVersionName", YeSDK.getInstance().getAppInfo().getVersionName())
								.withParams("applicationVersionCode", String.valueOf(YeSDK.getInstance().getAppInfo().getVersionCode()))
								.withParams("devicesImei", YeSDK.getInstance().getDeviceInfo().getImei())
								.withParams("devicesImsi", YeSDK.getInstance().getDeviceInfo().getImsi())
								.withParams("devicesMacAddress", YeSDK.getInstance().getDeviceInfo().getMac())
								.withParams("devicesNetType", YeSDK.getInstance().getDeviceInfo().getNetType())
								.withParams("devicesOsVersion", YeSDK.getInstance().getDeviceInfo().getOsVersion())
								.withParams("devicesManufacturer", YeSDK.getInstance().getDeviceInfo().getManufacturer())
								.withParams("devicesModel", YeSDK.getInstance().getDeviceInfo().getModel())
								.withParams("devicesDisplay", YeSDK.getInstance().getDeviceInfo().getDisplay())
								.withParams("devicesIpAddress", YeSDK.getInstance().getDeviceInfo().getIp())
								.withParams("devicesMobile", YeSDK.getInstance().getDeviceInfo().getMobile())
								.withParams("devicesSsid", YeSDK.getInstance().getDeviceInfo().getSsid())
								.request();
						// Code and message are stored for every reply before the 200 check, so a
						// failed init is also visible in InitInfo.
						YeSDK.getInstance().getInitInfo().setErrorCode(phalApiClientResponse.getRet());
						YeSDK.getInstance().getInitInfo().setErrorMessage(phalApiClientResponse.getMsg());
						if (phalApiClientResponse.getRet() == 200) {
							// Only ret 200 parses the data; onlineConfig is a JSON string nested
							// inside the data object, so it is parsed a second time.
							JSONObject jsonObject = new JSONObject(phalApiClientResponse.getData());
							String onlineConfigString = jsonObject.optString("onlineConfig");
							// optString gives an empty string for a missing key, so absent config
							// skips this block and leaves notifyUri, landscape and the init object
							// at their defaults.
							if (onlineConfigString != null && onlineConfigString.length() > 0) {
								JSONObject onlineJsonObject = new JSONObject(jsonObject.optString("onlineConfig"));
								YeSDK.getInstance().getInitInfo().setNotifyUri(onlineJsonObject.optString("notify_url"));
								// getBoolean throws when isLandscape is missing or not
								// boolean-like. In that case notifyUri is already set, landscape
								// stays true, the init object and initUnique stay unset, and the
								// catch overwrites the message while the code stays 200.
								YeSDK.getInstance().getInitInfo().setLandscape(onlineJsonObject.getBoolean("isLandscape"));
								YeSDK.getInstance().getInitInfo().setInitJsonObject(onlineJsonObject);
							}
							YeSDK.getInstance().getInitInfo().setInitUnique(jsonObject.optString("initUnique"));
							YeSDK.getInstance().getYeSDKLog().debug("初始化信息:" + YeSDK.getInstance().getInitInfo().getInitJsonObject());
						} else {
							// debug joins its arguments with commas, so this prints the prefix
							// followed by InitInfo as JSON.
							YeSDK.getInstance().getYeSDKLog().debug("初始化[失败]: ", YeSDK.getInstance().getInitInfo().toString());
						}
					} catch (Exception error) {
						// Any exception here replaces the stored message, while the code keeps
						// what was set before, which is 0 if the request itself threw.
						YeSDK.getInstance().getYeSDKLog().error(error);
						YeSDK.getInstance().getInitInfo().setErrorMessage(error.getLocalizedMessage());
					}
				}
			});
			thread.start();
			// If join is interrupted, the catch below logs it and onCreate continues while the
			// request may still be running.
			thread.join();
		} catch (Exception error) {
			Log.e(TAG, error.getLocalizedMessage(), error);
		}
		// Hooks start only after the init thread has ended, so they can read its result from
		// InitInfo.
		if (channelApplicationInterface != null) channelApplicationInterface.onCreate();
		if (messageApplicationInterface != null) messageApplicationInterface.onCreate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (channelApplicationInterface != null) channelApplicationInterface.onLowMemory();
		if (messageApplicationInterface != null) messageApplicationInterface.onLowMemory();
	}

	/**
	 * The platform's first call here comes before onCreate creates the hooks, so these forwards
	 * reach only hooks that exist when the method runs.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		if (channelApplicationInterface != null) channelApplicationInterface.attachBaseContext(base);
		if (messageApplicationInterface != null) messageApplicationInterface.attachBaseContext(base);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (channelApplicationInterface != null) channelApplicationInterface.onTerminate();
		if (messageApplicationInterface != null) messageApplicationInterface.onTerminate();
	}

	public Properties getYesdkProperties() {
		return yesdkProperties;
	}

	public YeSDKApplicationInterface getChannelApplicationInterface() {
		return channelApplicationInterface;
	}

	public YeSDKApplicationInterface getMessageApplicationInterface() {
		return messageApplicationInterface;
	}

}
