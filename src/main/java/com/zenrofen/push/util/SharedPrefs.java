package com.zenrofen.push.util;

/**
 * 推送设置（上次发送时间、已发送的标识、标签、应用列表等）。Its callers give it no Context, so each
 * value is an entry of StorageUtils under "mpush_shared/" and outlives the process. A value is read
 * back as a Long where its default is one (the send times), else as the text it was stored as.
 */
public final class SharedPrefs
{
	/** The value put under key, or defaultValue when there is none. */
	public static Object get(String key, Object defaultValue)
	{
		String value = StorageUtils.read("mpush_shared/" + key);
		if (value == null) {
			return defaultValue;
		}
		return defaultValue instanceof Long ? Long.valueOf(value) : value;
	}

	public static void put(String key, Object value)
	{
		StorageUtils.write("mpush_shared/" + key, String.valueOf(value));
	}
}
