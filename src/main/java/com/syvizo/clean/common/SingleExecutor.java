/*
 * A single shared background thread runs the submitted tasks one at a time, in the order they were
 * submitted.
 */
package com.syvizo.clean.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 单线程依次执行后台任务
 */
public class SingleExecutor {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SingleExecutor");
			// The thread is a daemon, so a queued or running task does not keep the JVM alive.
			t.setDaemon(true);
			return t;
		}
	});

	public static Future<?> submit(Runnable task) {
		return executor.submit(task);
	}
}
