/*
 * Background job, queued by PushManager.setAlias, that reports the user alias to the push server.
 */
package com.zenrofen.push.common;

import android.content.Context;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.net.NameValuePair;
import com.zenrofen.push.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/** 用户标识请求 */
final class AliasTask implements Runnable
{
	/** 标识 */
	final String alias;
	/** 上下文 */
	final Context context;

	AliasTask(String alias, Context context)
	{
		this.alias = alias;
		this.context = context;
	}

	@Override
	public void run()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("alias", alias));
		// The path puts the client id before the alias segment and the app key after it. For
		// example, client c1 and key k1 give /api/dv/c1/alias/k1.
		String formatUrl = String.format("/api/dv/%s/alias/%s", AppUtils.getClientId(context), AppUtils.getAppKey(context));
		String url = PushManager.buildUrl(context, formatUrl);
		ApiRequest request = new ApiRequest(url, params, new AliasCallback(this));
		request.send();
	}
}
