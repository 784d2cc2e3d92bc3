/*
 * On success it only logs a debug line; the reply body is not read.
 */
package com.zenrofen.push.common;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.util.Logger;

import org.json.JSONObject;

/** 统计信息上报应答 */
final class BasicInfoCallback extends ApiRequest.Callback
{
	@Override
	public void onSuccess(JSONObject reply)
	{
		Logger.debug(PushManager.TAG, "basic info uploaded");
	}
}
