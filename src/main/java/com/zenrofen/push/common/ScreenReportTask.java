/*
 * Background job that turns the custom-view map into screen names, stores the result locally as
 * JSON under mpush_act, and reports the map's keys to the push server.
 */
package com.zenrofen.push.common;

import android.content.Context;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.net.NameValuePair;
import com.zenrofen.push.util.AppUtils;
import com.zenrofen.push.util.Logger;
import com.zenrofen.push.util.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 活跃界面上报请求 */
final class ScreenReportTask implements Runnable
{
	/** 界面数据 */
	final Map views;
	/** 上下文 */
	final Context context;
	
	ScreenReportTask(Map views, Context context)
	{
		this.views = views;
		this.context = context;
	}
	
	@Override
	public void run()
	{
		Map maps = new HashMap();
		
		// Each value must be a Class, or the cast throws ClassCastException. The value is replaced
		// by its class name, so {home: MainActivity.class} becomes
		// {"home":"<package>.MainActivity"}.
		for (Object key : views.keySet()) {
			String className = ((Class) views.get(key)).getName();
			maps.put(key, className);
		}
		
		JSONObject jsonObject = new JSONObject(maps);
		String mapStr = jsonObject.toString();
		Logger.debug(PushManager.TAG , "mapStr: " + mapStr);
		StorageUtils.write("mpush_act", mapStr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// Only the keys are sent, one screen parameter per key; the class names stay in local
		// storage.
		for (Object key : maps.keySet()) {
			params.add(new NameValuePair("screen", key.toString()));
		}
		
		String formatUrl = String.format("/api/dv/%s/screen/%s", AppUtils.getClientId(context), AppUtils.getAppKey(context));
		String url = PushManager.buildUrl(context , formatUrl);
		ApiRequest request = new ApiRequest(url , params , new ScreenCallback(this));
		request.send();
	}
}
