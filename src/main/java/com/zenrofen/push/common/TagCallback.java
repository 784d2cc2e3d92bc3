package com.zenrofen.push.common;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.util.SharedPrefs;
import com.zenrofen.push.util.StorageUtils;

import org.json.JSONObject;

/**
 * 标签应答。A subscription that went through is remembered (joined as sendTags compares them),
 * an unsubscription forgets it; a subscription that failed is kept under mpush_db_tag_error for
 * retryFailedTags.
 */
final class TagCallback extends ApiRequest.Callback
{
	final String[] tags;
	final boolean enable;

	TagCallback(String[] tags, boolean enable)
	{
		this.tags = tags;
		this.enable = enable;
	}

	@Override
	public void onSuccess(JSONObject reply)
	{
		StringBuffer bf = new StringBuffer();
		for (String tag : tags) {
			bf.append(tag);
			StorageUtils.write("mpush_db_tag_error/mpush_db_tag_" + tag, null);
		}
		SharedPrefs.put("mpush_shared_tags", enable ? bf.toString() : "");
	}

	@Override
	public void onFailure(String error)
	{
		super.onFailure(error);
		for (int i = 0; enable && i < tags.length; i++) {
			StorageUtils.write("mpush_db_tag_error/mpush_db_tag_" + tags[i], tags[i]);
		}
	}
}
