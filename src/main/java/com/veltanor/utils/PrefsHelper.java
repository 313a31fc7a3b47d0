/*
 * Wraps one private SharedPreferences file with typed getters and setters, plus overloaded get and
 * put shortcuts that pick the type from the default or value argument. Each write commits on the
 * calling thread before the put returns, and each read returns the given default when the key is
 * missing.
 */
package com.veltanor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's one preferences file.
 */
public class PrefsHelper {
	private static final String PREFS_NAME = "channellock";

	private final SharedPreferences preferences;

	private PrefsHelper(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * SharedPreferences caches the file per name, so every wrapper sees the same values.
	 */
	public static PrefsHelper getInstance(Context context) {
		// The application context is used, so a wrapper kept beyond an activity does not keep that
		// activity alive.
		return new PrefsHelper(context.getApplicationContext());
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously, and its boolean success result is dropped here and in the
		// other setters.
		preferences.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * The overload is chosen at compile time from the second argument's type: get(key, 0) reads an
	 * int, get(key, "") a string and get(key, false) a boolean.
	 */
	public int get(String key, int defValue) {
		return getInt(key, defValue);
	}

	public boolean get(String key, boolean defValue) {
		return getBoolean(key, defValue);
	}

	public String get(String key, String defValue) {
		return getString(key, defValue);
	}

	public void put(String key, int value) {
		putInt(key, value);
	}

	public void put(String key, boolean value) {
		putBoolean(key, value);
	}

	public void put(String key, String value) {
		putString(key, value);
	}
}
