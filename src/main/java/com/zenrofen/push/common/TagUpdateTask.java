/*
 * Runnable that carries a setTags call into TaskExecutor. sendTags, with its empty-tag check and
 * throttling, runs only when this task runs.
 */
package com.zenrofen.push.common;

import android.content.Context;

/** 标签更新请求 */
final class TagUpdateTask implements Runnable
{
	/** 上下文 */
	final Context context;
	/** 是否订阅 */
	final boolean isOn;
	/** 标签 */
	final String[] tags;

	TagUpdateTask(Context context, boolean isOn, String[] tags)
	{
		this.context = context;
		this.isOn = isOn;
		this.tags = tags;
	}

	@Override
	public void run()
	{
		PushManager.sendTags(context, isOn, tags);
	}
}
