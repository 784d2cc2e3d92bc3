/*
 * When a read report succeeds, deletes the stored mpush_open_id entry, because StorageUtils.write
 * removes an entry when given null content.
 */
package com.zenrofen.push.common;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.util.StorageUtils;

import org.json.JSONObject;

/** 已读消息上报应答：已上报的消息不再上报 */
final class ReadCallback extends ApiRequest.Callback
{
	ReadCallback(MessageReadTask task)
	{
	}

	@Override
	public void onSuccess(JSONObject reply)
	{
		StorageUtils.write("mpush_open_id", null);
	}
}
