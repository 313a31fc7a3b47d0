package com.veltanor.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; DEBUG switches the debug-only behaviour of the callers.
 */
public class Logger {
	private static final boolean DEBUG = false;

	public static boolean isDebug() {
		return DEBUG;
	}

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
