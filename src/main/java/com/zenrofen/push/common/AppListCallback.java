/*
 * On success, writes PushManager's current lastAppList to SharedPrefs under mpush_shared_applist.
 * A failure leaves the stored list as it was.
 */
package com.zenrofen.push.common;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.util.SharedPrefs;

import org.json.JSONObject;

/** 应用列表上报应答：记下已上报的列表，列表不变则不再上报 */
final class AppListCallback extends ApiRequest.Callback
{
	@Override
	public void onSuccess(JSONObject reply)
	{
		SharedPrefs.put("mpush_shared_applist", PushManager.lastAppList);
	}
}
