/*
 * Stops the about-screen update when its dialog is cancelled, by deactivating the AboutUpdater,
 * which also cancels any download.
 */
package com.veltanor.channellock.advertisement;

import android.content.DialogInterface;

class AboutCancelListener implements DialogInterface.OnCancelListener {
	final AboutUpdater updater;

	AboutCancelListener(AboutUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		updater.deactivate();
	}
}
