/*
 * Background job, queued by PushManager.reportMessageRead, that reports the stored ids of opened
 * messages to the push server.
 */
package com.zenrofen.push.common;

import android.content.Context;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.net.NameValuePair;
import com.zenrofen.push.util.AppUtils;
import com.zenrofen.push.util.StorageUtils;
import com.zenrofen.push.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

/** 已读消息上报请求 */
final class MessageReadTask implements Runnable
{
	/** 上下文 */
	final Context context;
	
	MessageReadTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void run()
	{
		String openIds = StorageUtils.read("mpush_open_id");
		// Nothing is sent when no ids are stored, so an empty request never goes out.
		if (!ValidationUtils.isEmpty(openIds)) {
			// Ids are stored joined by '&'. For example, "m1&m2" becomes two msgid parameters, m1
			// and m2.
			String[] ids = openIds.split("&");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (String id : ids) {
				params.add(new NameValuePair("msgid", id));
			}
			
			String formatUrl = String.format("/api/s/read/%s", AppUtils.getClientId(context));
			String url = PushManager.buildUrl(context , formatUrl);
			ApiRequest request = new ApiRequest(url , params , new ReadCallback(this));
			request.send();
		}
	}
}
