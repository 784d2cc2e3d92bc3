package com.peltevan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.peltevan.mtsdk.common.ResUtil;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;

public class Utils {

	// the SharedPreferences file that holds the saved values, the guest ids and the device id
	private static final String PREFERENCES_NAME = "MTSDK_VALUES";

	private static final String GUID_KEY_PREFIX = "guid_";

	private static final String DEVICE_ID_KEY = "deviceId";

	private static String deviceId = null;

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * MD5 of the UTF-8 bytes, as 32 lowercase hex digits.
	 */
	public static String MD5(String source) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(source.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The same value on every call, in every run of the app: the login token is stored encrypted
	 * with a key made from it. It is the device's ANDROID_ID, or where the device gives none, a
	 * random id made once and kept in the preferences. Uses the context stored by ResUtil.init.
	 */
	public static String getDeviceId() {
		if (deviceId == null) {
			Context context = ResUtil.getContext();
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(androidId)) {
				androidId = getValue(context, DEVICE_ID_KEY);
				if (TextUtils.isEmpty(androidId)) {
					androidId = UUID.randomUUID().toString().replace("-", "");
					saveValue(context, DEVICE_ID_KEY, androidId);
				}
			}
			deviceId = androidId;
		}
		return deviceId;
	}

	/**
	 * The guest account of this device for a channel: made once, kept until clearGuid.
	 */
	public static String getGuid(Context context, String channel) {
		String guid = getValue(context, GUID_KEY_PREFIX + channel);
		if (TextUtils.isEmpty(guid)) {
			guid = UUID.randomUUID().toString().replace("-", "");
			saveValue(context, GUID_KEY_PREFIX + channel, guid);
		}
		return guid;
	}

	public static void clearGuid(Context context, String channel) {
		getPreferences(context).edit().remove(GUID_KEY_PREFIX + channel).commit();
	}

	/**
	 * The saved value, or "" when none is saved.
	 */
	public static String getValue(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void saveValue(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A new, mutable bitmap scaled by scale on both sides.
	 */
	public static Bitmap BitmapChange(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (!scaled.isMutable()) {
			scaled = scaled.copy(Bitmap.Config.ARGB_8888, true);
		}
		return scaled;
	}

	/**
	 * What the activity's window shows now, or null while the window has no size.
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Length counted in single-byte units: a character outside Latin-1 (Chinese, for one)
	 * counts 2, any other 1.
	 */
	public static int getWordCount(String text) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			count += text.charAt(i) > 0xff ? 2 : 1;
		}
		return count;
	}

	/**
	 * True when the text is one or more digits only.
	 */
	public static boolean isNumeric(String text) {
		return text.matches("[0-9]+");
	}

	public static boolean isEmailFormart(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The first IPv4 address of this device that is not a loopback one, or "" when there is none.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			if (networkInterfaces == null) {
				return "";
			}
			for (NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}
}
