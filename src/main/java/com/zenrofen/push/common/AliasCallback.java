/*
 * Saves the task's alias through SharedPrefs under mpush_shared_alias, only when onSuccess is
 * called.
 */
package com.zenrofen.push.common;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.util.SharedPrefs;

import org.json.JSONObject;

/** 用户标识应答：记下已发送的标识，一小时内不再重发 */
final class AliasCallback extends ApiRequest.Callback
{
	final AliasTask task;

	AliasCallback(AliasTask task)
	{
		this.task = task;
	}

	@Override
	public void onSuccess(JSONObject reply)
	{
		SharedPrefs.put("mpush_shared_alias", task.alias);
	}
}
