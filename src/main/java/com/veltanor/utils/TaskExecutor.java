package com.veltanor.utils;

import android.os.AsyncTask;

public class TaskExecutor {
	/**
	 * Runs on the thread pool, so one long task does not hold up the others.
	 */
	public static void execute(AsyncTask<Object, Object, Object> task, Object... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
