package com.veltanor.utils.task;

import android.os.Message;

/**
 * The four AsyncTask steps, each with the Message that tells the callback which job it runs.
 */
public interface TaskCallback {
	void onPreExecute(Message message);

	Object doInBackground(CallbackTask task, Message message, Object[] params);

	void onProgressUpdate(Message message, Object[] values);

	void onPostExecute(Message message, Object result);
}
