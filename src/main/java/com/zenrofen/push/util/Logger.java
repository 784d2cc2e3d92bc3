/*
 * Static wrappers that pass a tag and a message to Android's Log.d and Log.w.
 */
package com.zenrofen.push.util;

import android.util.Log;

/** 日志 */
public final class Logger
{
	public static void debug(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static void warn(String tag, String message)
	{
		Log.w(tag, message);
	}
}
