/*
 * Treats null and empty alike for strings, maps and lists, so one call covers both checks; a
 * string of spaces is not empty.
 */
package com.zenrofen.push.util;

import java.util.List;
import java.util.Map;

/** 空值判断：null 与空内容都算空 */
public final class ValidationUtils
{
	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	public static boolean isEmpty(Map value)
	{
		return value == null || value.isEmpty();
	}

	public static boolean isEmpty(List value)
	{
		return value == null || value.isEmpty();
	}
}
