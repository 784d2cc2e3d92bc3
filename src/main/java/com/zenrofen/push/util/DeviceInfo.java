/*
 * Static getters for device facts. The OS release, maker, brand and model come from Build fields,
 * and language and country come from the context's current locale.
 */
package com.zenrofen.push.util;

import android.content.Context;
import android.os.Build;

import java.util.TimeZone;

/** 设备信息 */
public final class DeviceInfo
{
	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer()
	{
		return Build.MANUFACTURER;
	}

	public static String getBrand()
	{
		return Build.BRAND;
	}

	public static String getModel()
	{
		return Build.MODEL;
	}

	public static String getLanguage(Context context)
	{
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getCountry(Context context)
	{
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static String getTimeZone(Context context)
	{
		// The context is not used here; the ID comes from the JVM default zone, e.g.
		// "Asia/Shanghai".
		return TimeZone.getDefault().getID();
	}
}
