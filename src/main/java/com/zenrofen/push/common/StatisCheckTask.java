/*
 * A Runnable that passes its stored Context to PushManager.uploadBasicInfo each time it runs.
 */
package com.zenrofen.push.common;

import android.content.Context;

/** 统计信息检查：统计信息有变化时上传 */
final class StatisCheckTask implements Runnable
{
	/** 上下文 */
	final Context context;

	StatisCheckTask(Context context)
	{
		this.context = context;
	}

	@Override
	public void run()
	{
		PushManager.uploadBasicInfo(context);
	}
}
