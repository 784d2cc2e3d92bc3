/*
 * Captures the host app's identity once from a Context. Label, package and version come from
 * PackageManager, and the SDK's id, key, channel and extra come from the application's manifest
 * meta-data. The constructor fills the fields through the setters, the getters feed
 * YeSDKApplication's init request, and toString renders the bean as JSON. Fields the constructor
 * does not reach keep YeSDKConstants' defaults.
 */
package cn.peltevan.yesdk.controllers.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.peltevan.yesdk.YeSDK;
import cn.peltevan.yesdk.controllers.define.YeSDKConstants;
import cn.peltevan.yesdk.controllers.utils.JSON;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AppInfo {

	private String appName = YeSDKConstants.NULL_STRING;
	private String packageName = YeSDKConstants.NULL_STRING;
	private int versionCode = YeSDKConstants.NULL_INT;
	private String versionName = YeSDKConstants.NULL_STRING;
	private int yesdkAppId = YeSDKConstants.NULL_INT;
	private int yesdkChannelId = YeSDKConstants.NULL_INT;
	private String yesdkAppKey = YeSDKConstants.NULL_STRING;
	private String yesdkVersion = YeSDKConstants.NULL_STRING;
	private String yesdkExtra = YeSDKConstants.NULL_STRING;

	public AppInfo(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			// Flag 0 asks for plain package info; a second lookup with GET_META_DATA is needed
			// because metaData is only filled when that flag is given.
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), YeSDKConstants.NULL_INT);
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			setAppName(context.getApplicationInfo().loadLabel(packageManager).toString());
			setPackageName(context.getPackageName());
			setVersionCode(packageInfo.versionCode);
			setVersionName(packageInfo.versionName);
			// The SDK version is fixed in code, not read from the package.
			setYesdkVersion("2.0.3");
			try {
				// getInt returns 0 for a missing key, so an absent id does not throw. This path
				// throws only when metaData itself is null, and it rethrows as a RuntimeException
				// naming the key.
				setYesdkAppId(appInfo.metaData.getInt(YeSDKConstants.YESDK_APP_ID, YeSDKConstants.NULL_INT));
			}catch(Exception error){
				throw new RuntimeException("请在AndroidManifest.xml中设置"+YeSDKConstants.YESDK_APP_ID);
			}
			try {
				setYesdkAppKey(appInfo.metaData.getString(YeSDKConstants.YESDK_APPKEY, YeSDKConstants.NULL_STRING));
			}catch(Exception error){
				throw new RuntimeException("请在AndroidManifest.xml中设置"+YeSDKConstants.YESDK_APPKEY);
			}
			try {
				setYesdkChannelId(appInfo.metaData.getInt(YeSDKConstants.YESDK_CHANNEL_ID, YeSDKConstants.NULL_INT));
			}catch(Exception error){
				throw new RuntimeException("请在AndroidManifest.xml中设置"+YeSDKConstants.YESDK_CHANNEL_ID);
			}
			try{
				// The extra is optional, so any failure here is ignored and the field stays null.
				setYesdkExtra(appInfo.metaData.getString(YeSDKConstants.YESDK_EXTRA, YeSDKConstants.NULL_STRING));
			}catch(Exception error){
			}
		} catch (Exception error) {
			// All failures end here, including the RuntimeExceptions above, so construction
			// completes and fields after the failing step keep their defaults. For example, with
			// no meta-data, name, package and versions are set, but id stays 0, key null, channel
			// 0.
			YeSDK.getInstance().getYeSDKLog().error(error);
		}
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getYesdkAppId() {
		return yesdkAppId;
	}

	public void setYesdkAppId(int yesdkAppId) {
		this.yesdkAppId = yesdkAppId;
	}

	public String getYesdkVersion() {
		return yesdkVersion;
	}

	public void setYesdkVersion(String yesdkVersion) {
		this.yesdkVersion = yesdkVersion;
	}

	public int getYesdkChannelId() {
		return yesdkChannelId;
	}

	public void setYesdkChannelId(int yesdkChannelId) {
		this.yesdkChannelId = yesdkChannelId;
	}

	public String getYesdkExtra() {
		return yesdkExtra;
	}

	public void setYesdkExtra(String yesdkExtra) {
		this.yesdkExtra = yesdkExtra;
	}

	public JSONObject toJSON() {
		return JSON.BeanToJson(this);
	}

	public String getYesdkAppKey() {
		return yesdkAppKey;
	}

	public void setYesdkAppKey(String yesdkAppKey) {
		this.yesdkAppKey = yesdkAppKey;
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}
}
