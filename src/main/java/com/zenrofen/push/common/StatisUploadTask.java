package com.zenrofen.push.common;

import android.content.Context;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.net.NameValuePair2;
import com.zenrofen.push.util.AppUtils;
import com.zenrofen.push.util.DeviceInfo2;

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
		List<NameValuePair2> params = new ArrayList<NameValuePair2>();
		params.add(new NameValuePair2("app", app));
		params.add(new NameValuePair2("os", "android"));
		params.add(new NameValuePair2("ver",
				DeviceInfo2.getOsVersion()));
		params.add(new NameValuePair2("made", DeviceInfo2.getManufacturer()));
		// Sent as brand@model.
		params.add(new NameValuePair2("brand", DeviceInfo2.getBrand() + "@"
				+ DeviceInfo2.getModel()));
		// Pixel size in the current orientation, as width*height, e.g. "1080*1920".
		params.add(new NameValuePair2("screen", context
				.getResources().getDisplayMetrics().widthPixels
				+ "*"
				+ context.getResources().getDisplayMetrics().heightPixels));
		params.add(new NameValuePair2("lang", DeviceInfo2.getLanguage(context)));
		params.add(new NameValuePair2("country", DeviceInfo2.getCountry(context)));
		params.add(new NameValuePair2("zone", DeviceInfo2.getTimeZone(context)));

		// The app key appears both in the path and as the "app" param.
		String formatUrl = String.format("/api/statis/%s/%s", AppUtils.getClientId(context), app);
		String url = PushManager.buildUrl(context , formatUrl);
		ApiRequest request = new ApiRequest(url , params , new StatisUploadCallback(this));
		request.send();
	}
}
