/*
 * Runs background and timed work on one static two-thread scheduled pool shared by every caller.
 * post runs a task when a thread is free, and the other methods cast the pool to
 * ScheduledExecutorService to delay or repeat a task. Each method ignores a null task without
 * error.
 */
package com.dh.log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DHExecutorManager {

	/**
	 * Typed as Executor but built by newScheduledThreadPool, which is why the casts below succeed;
	 * at most two tasks run at once.
	 */
	private static Executor executors = Executors.newScheduledThreadPool(2);

	/**
	 * 
	 * 描述:多线程并发.
	 */
	public static void post(Runnable task) {
		if (task != null) {
			executors.execute(task);
		}
	}

	/**
	 * 延迟执行
	 * 
	 * @param task
	 * @param time
	 *            执行延迟的时间
	 */
	public static void postDelay(Runnable task, long time) {
		if (task != null) {
			((ScheduledExecutorService) executors).schedule(task, time,
					TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 间隔时间启动定时器（默认第一次执行不延迟）
	 * 
	 * @param task
	 * @param time
	 *            执行间隔的时间（s）
	 */
	public static void scheduleAtFixedRate(Runnable task, long time) {
		// The interval is given in seconds and turned into milliseconds, so time 5 gives a 5000 ms
		// period, with the first run starting at once.
		if (task != null) {
			((ScheduledExecutorService) executors).scheduleAtFixedRate(task, 0,
					time * 1000, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 间隔时间启动定时器（默认第一次执行不延迟）
	 * 
	 * @param task
	 * @param time
	 *            执行间隔的时间（s）
	 */
	public static void scheduleWithFixedDelay(Runnable task, long time) {
		if (task != null) {
			((ScheduledExecutorService) executors).scheduleWithFixedDelay(task, 0,
					time * 1000, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 延迟启动定时器
	 * @param task
	 * @param initialDelay
	 *            延迟时间
	 * @param delay
	 *            执行间隔的时间
	 * @param unit
	 */
	public static void scheduleWithFixedDelay(Runnable task,
			long initialDelay, long delay, TimeUnit unit) {
		if (task != null) {
			((ScheduledExecutorService) executors).scheduleWithFixedDelay(task,
					initialDelay, delay, unit);
		}
	}
}
