/*
 * Background job, queued by PushManager.uploadDeviceStatis only while mpush_statis_only is unset,
 * that reports the OS version, manufacturer, brand, model, screen size and locale details to the
 * push server.
 */
package com.zenrofen.push.common;

import android.content.Context;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.net.NameValuePair;
import com.zenrofen.push.util.AppUtils;
import com.zenrofen.push.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/** 设备信息上报请求 */
final class StatisUploadTask implements Runnable
{
	/** 上下文 */
	final Context context;
	
	StatisUploadTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void run()
	{
		String app = AppUtils.getAppKey(context);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("app", app));
		params.add(new NameValuePair("os", "android"));
		params.add(new NameValuePair("ver",
				DeviceInfo.getOsVersion()));
		params.add(new NameValuePair("made", DeviceInfo.getManufacturer()));
		// Brand and model are sent in one field joined by '@', such as "b@m".
		params.add(new NameValuePair("brand", DeviceInfo.getBrand() + "@"
				+ DeviceInfo.getModel()));
		// Screen size is width*height in pixels from the current display metrics, for example
		// 1080*1920, so it follows the device orientation at the time of the call.
		params.add(new NameValuePair("screen", context
				.getResources().getDisplayMetrics().widthPixels
				+ "*"
				+ context.getResources().getDisplayMetrics().heightPixels));
		params.add(new NameValuePair("lang", DeviceInfo.getLanguage(context)));
		params.add(new NameValuePair("country", DeviceInfo.getCountry(context)));
		params.add(new NameValuePair("zone", DeviceInfo.getTimeZone(context)));

		// Here the app key appears both as a path segment after the client id and as the app
		// parameter.
		String formatUrl = String.format("/api/statis/%s/%s", AppUtils.getClientId(context), app);
		String url = PushManager.buildUrl(context , formatUrl);
		ApiRequest request = new ApiRequest(url , params , new StatisUploadCallback(this));
		request.send();
	}
}
