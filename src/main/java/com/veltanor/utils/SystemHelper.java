/*
 * Reports storage facts through one lazily created shared instance. Free space on external storage
 * is read only while it is mounted, by running StatFs on its root path, and getStoragePath gives
 * the app's internal files directory.
 */
package com.veltanor.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Storage facts for the download size check.
 */
public class SystemHelper {
	private static SystemHelper instance;

	public static synchronized SystemHelper getInstance() {
		if (instance == null) {
			instance = new SystemHelper();
		}
		return instance;
	}

	public boolean isExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free bytes on external storage, or -1 when none is mounted.
	 */
	public long getExternalFreeSpace() {
		if (!isExternalStorage()) {
			// -1 lets callers tell missing storage apart from a mounted volume that has zero free
			// bytes.
			return -1;
		}
		return getFreeSpace(Environment.getExternalStorageDirectory().getPath());
	}

	public long getFreeSpace(String path) {
		StatFs statFs = new StatFs(path);
		// Available bytes count only the blocks usable by the app, not the ones reserved for the
		// system.
		return statFs.getAvailableBytes();
	}

	public String getStoragePath(Context context) {
		return context.getFilesDir().getPath();
	}
}
