/*
 * Fills the caller's QueryResult from a successful reply. The result keeps its defaults if
 * onSuccess never runs.
 */
package com.zenrofen.push.common;

import com.zenrofen.push.net.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/** 查询应答：填入查询结果 */
final class InfoCallback extends ApiRequest.Callback
{
	final QueryResult result;

	InfoCallback(QueryResult result)
	{
		this.result = result;
	}

	@Override
	public void onSuccess(JSONObject reply)
	{
		result.success = true;
		// The opt getters give an empty string for a missing alias and false for a missing ignore,
		// instead of throwing.
		result.alias = reply.optString("alias");
		result.ignore = reply.optBoolean("ignore");
		JSONArray tags = reply.optJSONArray("tags");
		// A missing tags array adds nothing. Tags are appended, so entries already in result.tags
		// are kept.
		for (int i = 0; tags != null && i < tags.length(); i++) {
			result.tags.add(tags.optString(i));
		}
	}
}
