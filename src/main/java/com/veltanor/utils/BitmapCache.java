package com.veltanor.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory bitmaps by key, shared by the pattern views and the ad banner.
 */
public class BitmapCache {
	private static BitmapCache instance;

	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * Drops bitmaps that were recycled since they were cached.
	 */
	public synchronized void init() {
		bitmaps.values().removeIf(bitmap -> bitmap == null || bitmap.isRecycled());
	}

	public synchronized void clear() {
		bitmaps.clear();
	}

	public synchronized Bitmap get(String key) {
		return bitmaps.get(key);
	}

	public synchronized void put(Bitmap bitmap, String key) {
		if (bitmap != null) {
			bitmaps.put(key, bitmap);
		}
	}
}
