/*
 * Background job, queued by PushManager.setIgnore, that tells the push server whether
 * do-not-disturb is on.
 */
package com.zenrofen.push.common;

import android.content.Context;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.net.NameValuePair;
import com.zenrofen.push.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/** 勿打扰请求 */
final class IgnoreTask implements Runnable
{
	/** 是否启动 */
	final boolean enabled;
	/** 上下文 */
	final Context context;
	
	IgnoreTask(boolean enabled, Context context)
	{
		this.enabled = enabled;
		this.context = context;
	}
	
	@Override
	public void run()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The flag is sent as the text "1" when enabled and "0" when not.
		params.add(new NameValuePair("ignore", enabled ? "1" : "0"));
		// Unlike the alias path, the app key here comes just before "ignore", as in
		// /api/dv/c1/k1/ignore.
		String formatUrl = String.format("/api/dv/%s/%s/ignore", AppUtils.getClientId(context), AppUtils.getAppKey(context));
		String url = PushManager.buildUrl(context , formatUrl);
		ApiRequest request = new ApiRequest(url , params , new IgnoreCallback(this));
		request.send();
	}
}
