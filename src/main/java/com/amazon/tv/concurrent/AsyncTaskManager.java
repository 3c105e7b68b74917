/*
 * Picks the executor a background task should run on from how long the task holds its thread.
 * getExecutor returns the dedicated pool for the requested type when one is set. Otherwise it
 * returns the shared AsyncTask thread pool while the fallback flag is true, and otherwise it
 * throws IllegalStateException.
 */
package com.amazon.tv.concurrent;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public final class AsyncTaskManager {
	private static final ExecutorService DEFAULT_EXECUTOR = (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
	private static boolean sUseDefaultExecutor = true;
	private static ThreadPoolExecutor sShortLivedBgExecutor;
	private static ThreadPoolExecutor sLongLivedBgExecutor;

	/** How long a task keeps its thread, which picks the executor it runs on. */
	public enum TaskType {
		SHORT_LIVED,
		LONG_LIVED
	}

	public static ExecutorService getExecutor(TaskType taskType) {
		ExecutorService executor = null;
		// A null taskType makes this switch throw NullPointerException before any fallback is
		// tried.
		switch (taskType) {
		case SHORT_LIVED:
			if (sShortLivedBgExecutor != null) {
				executor = sShortLivedBgExecutor;
			} else if (sUseDefaultExecutor) {
				executor = DEFAULT_EXECUTOR;
			} else {
				throw new IllegalStateException("Caller asked for short lived executor but did not initialize it");
			}
			break;
		case LONG_LIVED:
			if (sLongLivedBgExecutor != null) {
				executor = sLongLivedBgExecutor;
			} else if (sUseDefaultExecutor) {
				executor = DEFAULT_EXECUTOR;
			} else {
				throw new IllegalStateException("Caller asked for long lived executor but did not initialize it");
			}
			break;
		}
		return executor;
	}
}
