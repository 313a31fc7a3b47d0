/*
 * Adapts AsyncTask to a TaskCallback, so one callback object can serve several jobs, told apart by
 * the Message fixed at construction. Each AsyncTask step is forwarded together with that Message.
 */
package com.veltanor.utils.task;

import android.os.AsyncTask;
import android.os.Message;

/**
 * An AsyncTask that forwards each step to its TaskCallback.
 */
public class CallbackTask extends AsyncTask<Object, Object, Object> {
	private final TaskCallback callback;
	private final Message message;

	public CallbackTask(TaskCallback callback, Message message) {
		this.callback = callback;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		callback.onPreExecute(message);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Only this step runs off the main thread, and its return value is what onPostExecute
		// later receives.
		return callback.doInBackground(this, message, params);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		callback.onProgressUpdate(message, values);
	}

	@Override
	protected void onPostExecute(Object result) {
		callback.onPostExecute(message, result);
	}
}
