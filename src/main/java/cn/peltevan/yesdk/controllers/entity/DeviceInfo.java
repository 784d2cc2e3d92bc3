/*
 * Collects device facts once in the constructor and exposes them through getters and as JSON. Each
 * group of system queries runs in its own try. A failure such as a missing service or a denied
 * permission therefore affects only that group, and the other groups are still filled. The build
 * fields come from Build constants at creation. toJSON converts the object through
 * JSON.BeanToJson, and toString prints that JSON.
 */
package cn.peltevan.yesdk.controllers.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.peltevan.yesdk.controllers.define.YeSDKConstants;
import cn.peltevan.yesdk.controllers.utils.JSON;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Device facts sent with the init request, read once at construction. A fact the system withholds
 * (newer Android denies IMEI, IMSI, the line number and the SSID to apps) stays null; it never
 * throws.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfo {

	// A fact keeps this default only when its query throws. A query that returns null stores null.
	private String imei = YeSDKConstants.NULL_STRING;
	private String imsi = YeSDKConstants.NULL_STRING;
	private String mac = YeSDKConstants.NULL_STRING;
	private String netType = YeSDKConstants.NULL_STRING;
	private String osVersion = Build.VERSION.RELEASE;
	private String manufacturer = Build.MANUFACTURER;
	private String model = Build.MODEL;
	private String display = YeSDKConstants.NULL_STRING;
	private String ip = YeSDKConstants.NULL_STRING;
	private String mobile = YeSDKConstants.NULL_STRING;
	private String ssid = YeSDKConstants.NULL_STRING;

	public DeviceInfo(Context context) {
		try {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Width by height in pixels, e.g. "1080*1920".
			display = metrics.widthPixels + "*" + metrics.heightPixels;
		} catch (Exception error) {}
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// All three share one try, so if getDeviceId throws, imsi and mobile keep their
			// defaults too.
			imei = telephonyManager.getDeviceId();
			imsi = telephonyManager.getSubscriberId();
			mobile = telephonyManager.getLine1Number();
		} catch (Exception error) {}
		try {
			NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// With no active network, netType keeps its default.
			if (networkInfo != null) netType = networkInfo.getTypeName();
		} catch (Exception error) {}
		try {
			WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			mac = wifiInfo.getMacAddress();
			ssid = wifiInfo.getSSID();
		} catch (Exception error) {}
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// Only four-byte (IPv4) addresses that are not loopback count. Each match
					// overwrites the one before it, so the last such address across all interfaces
					// is kept.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) ip = address.getHostAddress();
				}
			}
		} catch (Exception error) {}
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getMac() {
		return mac;
	}

	public String getNetType() {
		return netType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public String getDisplay() {
		return display;
	}

	public String getIp() {
		return ip;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSsid() {
		return ssid;
	}

	public JSONObject toJSON() {
		return JSON.BeanToJson(this);
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}

}
