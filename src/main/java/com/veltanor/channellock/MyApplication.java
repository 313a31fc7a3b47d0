package com.veltanor.channellock;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open screens, so they can be closed when another app comes to the front.
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	/** Set by the monitor when it raises a lock screen, cleared when that screen closes. */
	public static volatile boolean isLockShowing;
	/** Set while the device admin consent screen is asked for; it must not be closed under it. */
	public static volatile boolean adminRequested;

	private final List<Activity> activities = new ArrayList<Activity>();
	private Handler mainHandler;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				adminRequested = false;
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * Finishes every open screen of this app. The monitor thread calls it, so the work is posted
	 * to the main thread.
	 */
	public void closeActivities() {
		if (adminRequested) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				finishAll();
			}
		});
	}

	public void exit() {
		finishAll();
	}

	private void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
