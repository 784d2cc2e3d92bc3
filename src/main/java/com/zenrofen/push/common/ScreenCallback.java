/*
 * When a screen report succeeds, logs the keys of the task's views map, which shows the screens
 * that report covered.
 */
package com.zenrofen.push.common;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.util.Logger;

import org.json.JSONObject;

/** 活跃界面上报应答 */
final class ScreenCallback extends ApiRequest.Callback
{
	final ScreenReportTask task;

	ScreenCallback(ScreenReportTask task)
	{
		this.task = task;
	}

	@Override
	public void onSuccess(JSONObject reply)
	{
		Logger.debug(PushManager.TAG, "screens reported: " + task.views.keySet());
	}
}
