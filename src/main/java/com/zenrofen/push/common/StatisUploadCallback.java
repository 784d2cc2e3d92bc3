/*
 * When a device-info upload succeeds, stores "1" under mpush_statis_only and logs it; a failure
 * keeps the inherited onFailure, which only logs a warning.
 */
package com.zenrofen.push.common;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.util.Logger;
import com.zenrofen.push.util.StorageUtils;

import org.json.JSONObject;

/** 设备信息上报应答：上报成功后设备信息不再上报 */
final class StatisUploadCallback extends ApiRequest.Callback
{
	StatisUploadCallback(StatisUploadTask task)
	{
	}

	@Override
	public void onSuccess(JSONObject reply)
	{
		StorageUtils.write("mpush_statis_only", "1");
		Logger.debug(PushManager.TAG, "device statis uploaded");
	}
}
