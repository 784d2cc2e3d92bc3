/*
 * A Runnable that passes its tags to PushManager.sendTags with true, on whatever thread runs it.
 */
package com.zenrofen.push.common;

import android.content.Context;

/** 添加标签请求：订阅这些标签 */
final class AddTagsTask implements Runnable
{
	/** 标签 */
	final String[] tags;
	/** 上下文 */
	final Context context;

	AddTagsTask(String[] tags, Context context)
	{
		this.tags = tags;
		this.context = context;
	}

	@Override
	public void run()
	{
		PushManager.sendTags(context, true, tags);
	}
}
