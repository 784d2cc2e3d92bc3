package com.zenrofen.push.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地存储：字符串按路径保存，路径里的 "/" 分出目录（如 "mpush_db_tag_error/mpush_db_tag_news"）。
 * Each path is a file, its folders made as needed, under Download/mpush on the device's external
 * storage, which needs no Context (its callers give none) and which the push service shares (it
 * leaves the opened messages' ids in mpush_open_id); the entries outlive the process.
 */
public final class StorageUtils
{
	private static File file(String path)
	{
		return new File(Environment.getExternalStorageDirectory(), "Download/mpush/" + path);
	}

	/** The content written at path, or null. */
	public static synchronized String read(String path)
	{
		try (FileInputStream in = new FileInputStream(file(path))) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				content.write(buffer, 0, n);
			}
			return content.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes content at path; null content removes the entry. */
	public static synchronized void write(String path, String content)
	{
		File file = file(path);
		if (content == null) {
			file.delete();
			return;
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			Logger.warn("StorageUtils", "cannot write " + file + ": " + e);
		}
	}

	/** The names of the entries in the folder dir. */
	public static List<String> list(String dir)
	{
		List<String> names = new ArrayList<String>();
		String[] files = file(dir).list();
		if (files != null) {
			Collections.addAll(names, files);
		}
		return names;
	}
}
