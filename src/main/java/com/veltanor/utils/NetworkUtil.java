/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Both
 * checks go through activeNetwork, which yields null when the service or an active network is
 * missing, and both read null as not connected.
 */
package com.veltanor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * The automatic update check runs on Wi-Fi only.
	 */
	public static boolean isAutoUpdateAllowed(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager is turned into null here, so each caller needs only one null check.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
