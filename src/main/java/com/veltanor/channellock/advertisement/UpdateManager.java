/*
 * Keeps one background ApkUpdater and the latest AboutUpdater behind a lazily created single
 * instance. It coordinates them so that a new about check or a cancel leaves a background update
 * in progress alone.
 */
package com.veltanor.channellock.advertisement;

import android.content.Context;

public class UpdateManager {

	private Context context;
	private ApkUpdater updater;

	private static UpdateManager instance = null;
	/**
	 * Preference key that both updaters use for the MD5 of the file being downloaded.
	 */
	public static final String PREF_KEY_APK_MD5 = "UPDATE_APK_MD5";
	private AboutUpdater aboutUpdater;

	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	public void startAboutUpdate(Context context) {
		this.context = context;
		if (updater != null) {
			// 未处于更新流程时中止下载
			updater.cancelIfNotUpdating();
		}
		aboutUpdater = new AboutUpdater(this.context);
	}

	public void startUpdate(Context context) {
		this.context = context;
		if (updater != null) {
			// A busy updater is kept, so repeated calls during a check or download start nothing
			// new.
			if (!updater.isUpdating()) {
				updater = new ApkUpdater(this.context);
			}
		} else {
			updater = new ApkUpdater(this.context);
		}
	}

	public void cancelAll() {
		if (updater != null) {
			// 未处于更新流程时中止下载
			updater.cancelIfNotUpdating();
		}

		if (aboutUpdater != null) {
			aboutUpdater.deactivate();
		}
	}

}
