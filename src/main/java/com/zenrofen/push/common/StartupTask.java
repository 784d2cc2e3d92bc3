/*
 * Each run calls three PushManager uploads in a fixed order: device info, then the app list, then
 * a retry of failed tags.
 */
package com.zenrofen.push.common;

import android.content.Context;

/** 启动时的上报：设备信息（仅一次）、应用列表（有变化时）与订阅失败的标签 */
final class StartupTask implements Runnable
{
	/** 上下文 */
	final Context context;

	StartupTask(Context context)
	{
		this.context = context;
	}

	@Override
	public void run()
	{
		PushManager.uploadDeviceStatis(context);
		PushManager.uploadAppList(context);
		PushManager.retryFailedTags(context);
	}
}
