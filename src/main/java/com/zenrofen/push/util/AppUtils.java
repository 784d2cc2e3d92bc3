package com.zenrofen.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenrofen.push.common.PushManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 应用与终端信息 */
public final class AppUtils
{
	/**
	 * The push server's address, from the system property push.server (e.g.
	 * "http://127.0.0.1:8080"); the code names no default host, so it is "" when unset.
	 */
	public static String getServerHost(Context context)
	{
		return System.getProperty("push.server", "");
	}

	/** This device's client id: its ANDROID_ID. */
	public static String getClientId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The app's key, from the manifest meta-data PUSH_APPKEY. */
	public static String getAppKey(Context context)
	{
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("PUSH_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** True, and stamped, on the first call for key and once an hour has passed since the last stamp. */
	public static boolean isTimeDue(String key, Context context)
	{
		return PushManager.checkInterval(key);
	}

	/** The installed packages' names, sorted and ','-joined. */
	public static String getInstalledApps(Context context)
	{
		List<String> names = new ArrayList<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		Collections.sort(names);
		return TextUtils.join(",", names);
	}

	public static int getVersionCode(Context context)
	{
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean hasPermission(Context context, String permission)
	{
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
