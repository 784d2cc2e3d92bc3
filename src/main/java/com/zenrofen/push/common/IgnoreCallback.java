/*
 * Logs the enabled value of the task it was made for once the reply succeeds. No state is saved.
 */
package com.zenrofen.push.common;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.util.Logger;

import org.json.JSONObject;

/** 勿打扰应答 */
final class IgnoreCallback extends ApiRequest.Callback
{
	final IgnoreTask task;

	IgnoreCallback(IgnoreTask task)
	{
		this.task = task;
	}

	@Override
	public void onSuccess(JSONObject reply)
	{
		Logger.debug(PushManager.TAG, "ignore set to " + task.enabled);
	}
}
