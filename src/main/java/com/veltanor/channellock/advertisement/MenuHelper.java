package com.veltanor.channellock.advertisement;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.veltanor.stubs.feedback.FeedbackFragment;
import com.veltanor.stubs.feedback.FeedbackStore;

/**
 * The menu's feedback entry. The vendor's feedback service can't be had; the screen and the
 * store are the stand-in in stubs/feedback.
 */
public class MenuHelper {
	private final Context appContext;
	private FeedbackStore store;

	public MenuHelper(Context appContext) {
		this.appContext = appContext;
	}

	public void init() {
		store = FeedbackStore.getInstance(appContext);
	}

	/**
	 * Reads the kept messages again, so the screen shows what was sent.
	 */
	public void prepareFeedback() {
		store.load();
	}

	public Fragment getFeedbackFragment() {
		return new FeedbackFragment();
	}
}
