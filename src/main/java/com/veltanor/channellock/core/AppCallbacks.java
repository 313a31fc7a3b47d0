/*
 * Registers the screen receiver as soon as it is built, so each instance needs one release() call
 * to unregister it. The registered flag makes a second release() harmless. Only the three screen
 * events go to the listener, while onDismiss, onCancel and onReset are left for other callers.
 */
package com.veltanor.channellock.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the screen: off stops the lock monitor, on starts it again, and the user unlocking the
 * device reports ready.
 */
public class AppCallbacks {

	/**
	 * The screen events, and the events of the forgot-password dialog.
	 */
	public interface Listener {
		void onReady();

		void onStartMonitor();

		void onStopMonitor();

		void onDismiss();

		void onCancel();

		void onReset();
	}

	private final Context context;
	private Listener listener;
	private boolean registered;

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that come before setListener or after release are dropped instead of
			// failing on a null listener.
			if (listener == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				listener.onStopMonitor();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				listener.onStartMonitor();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				listener.onReady();
			}
		}
	};

	public AppCallbacks(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(screenReceiver, filter);
		registered = true;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void release() {
		if (registered) {
			context.unregisterReceiver(screenReceiver);
			registered = false;
		}
		listener = null;
	}
}
