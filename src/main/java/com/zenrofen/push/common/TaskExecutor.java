/*
 * Runs every submitted Runnable on one shared single-thread executor, so tasks run one at a time,
 * in submission order.
 */
package com.zenrofen.push.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 后台任务：按提交的顺序在一个后台线程上逐个执行 */
final class TaskExecutor
{
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	static void execute(Runnable task)
	{
		EXECUTOR.execute(task);
	}
}
