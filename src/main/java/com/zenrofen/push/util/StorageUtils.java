package com.zenrofen.push.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地存储：字符串按路径保存，路径里的 "/" 分出目录（如 "mpush_db_tag_error/mpush_db_tag_news"）。
 * Its callers give it no Context, so the entries are kept in memory, for the life of the process.
 */
public final class StorageUtils
{
	private static final Map<String, String> FILES = new ConcurrentHashMap<String, String>();

	/** The content written at path, or null. */
	public static String read(String path)
	{
		return FILES.get(path);
	}

	/** Writes content at path; null content removes the entry. */
	public static void write(String path, String content)
	{
		if (content == null) {
			FILES.remove(path);
		} else {
			FILES.put(path, content);
		}
	}

	/** The names of the entries in the folder dir. */
	public static List<String> list(String dir)
	{
		List<String> names = new ArrayList<String>();
		for (String path : FILES.keySet()) {
			if (path.startsWith(dir + "/")) {
				names.add(path.substring(dir.length() + 1));
			}
		}
		return names;
	}
}
