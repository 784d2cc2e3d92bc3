/*
 * Writes SDK messages to Android's log under the YeSDK tag, and only while YeSDK's debug flag is
 * set.
 */
package cn.peltevan.yesdk.controllers.base;

import android.util.Log;

import cn.peltevan.yesdk.YeSDK;

public class YeSDKLog {

	private final String TAG = "YeSDK";

	public void debug(Object... params) {
		if (YeSDK.getInstance().isDebug())
			Log.d(TAG, ObjectsToString(params));
	}

	/**
	 * Each argument is followed by a comma and space, so arguments a and b give "a, b, "; a null
	 * argument prints as null.
	 */
	private String ObjectsToString(Object... params) {
		StringBuilder debugString = new StringBuilder();
		for (Object object : params) {
			debugString.append(object).append(", ");
		}
		return debugString.toString();
	}

	public void error(Exception exception) {
		if (YeSDK.getInstance().isDebug())
			Log.e(TAG, exception.getMessage(), exception);
	}

}
