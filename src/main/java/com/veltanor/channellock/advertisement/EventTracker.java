package com.veltanor.channellock.advertisement;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the app's numbered events; flush hands the recorded ones to the analytics package.
 */
public class EventTracker {
	private static EventTracker instance;

	private final Context context;
	private final List<Integer> pending = new ArrayList<Integer>();

	public static synchronized EventTracker getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new EventTracker(context.getApplicationContext());
		}
		return instance;
	}

	private EventTracker(Context context) {
		this.context = context;
	}

	public synchronized void track(int id) {
		pending.add(id);
	}

	/**
	 * Runs on the service's timer thread.
	 */
	public synchronized void flush() {
		for (Integer id : pending) {
			MobclickAgent.onEvent(context, String.valueOf(id));
		}
		pending.clear();
	}
}
