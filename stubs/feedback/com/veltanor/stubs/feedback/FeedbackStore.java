// Stand-in for the analytics vendor's feedback service, which can't be had: what the user
// sends is kept on the device only and nothing leaves it.
package com.veltanor.stubs.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback messages sent so far, kept in a private preferences file.
 */
public class FeedbackStore {
	private static final String FILE = "feedback";
	private static final String KEY = "messages";
	private static FeedbackStore instance;

	private final SharedPreferences prefs;
	private final List<String> messages = new ArrayList<String>();

	private FeedbackStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
		load();
	}

	public static synchronized FeedbackStore getInstance(Context context) {
		if (instance == null) {
			instance = new FeedbackStore(context);
		}
		return instance;
	}

	/**
	 * Reads the kept messages again.
	 */
	public void load() {
		messages.clear();
		try {
			JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				messages.add(array.getString(i));
			}
		} catch (JSONException e) {
			// A damaged file reads as no messages.
		}
	}

	/** The live list, oldest first. */
	public List<String> getMessages() {
		return messages;
	}

	public void send(String message) {
		messages.add(message);
		prefs.edit().putString(KEY, new JSONArray(messages).toString()).commit();
	}
}
