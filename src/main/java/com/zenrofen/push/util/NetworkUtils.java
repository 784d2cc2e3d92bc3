package com.zenrofen.push.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** 网络状态 */
public final class NetworkUtils
{
	public static boolean isConnected(Context context)
	{
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** The mobile network's operator code (MCC and MNC, e.g. "46000"), "" when there is none. */
	public static String getOperator(Context context)
	{
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
	}

	/** "wifi" on Wi-Fi, "mobile" on any other connection, "" when there is none. */
	public static String getNetworkType(Context context)
	{
		NetworkInfo info = activeNetwork(context);
		return info == null ? "" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	private static NetworkInfo activeNetwork(Context context)
	{
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
}
