package com.zenrofen.push.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 推送设置（上次发送时间、已发送的标识、标签、应用列表等）。Its callers give it no Context,
 * so the values are kept in memory, for the life of the process. A value is read back as the
 * type it was put with.
 */
public final class SharedPrefs
{
	private static final Map<String, Object> VALUES = new ConcurrentHashMap<String, Object>();

	/** The value put under key, or defaultValue when there is none. */
	public static Object get(String key, Object defaultValue)
	{
		Object value = VALUES.get(key);
		return value == null ? defaultValue : value;
	}

	public static void put(String key, Object value)
	{
		VALUES.put(key, value);
	}
}
