/*
 * Runs on the thread started by ApkUpdater.startCheck: it stores the UpdateChecker instance in the
 * updater and calls check with the updater's handler, the app version and the update parameters.
 */
package com.veltanor.channellock.advertisement;

import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.channellock.common.UpdateChecker;
import com.veltanor.utils.AppUtil;

class ConfigLoader implements Runnable {
	final ApkUpdater updater;
	
	ConfigLoader(ApkUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void run() {
		updater.apkInfo = UpdateChecker.getInstance();
		updater.apkInfo.check(updater.handler, AppUtil.getVersion(updater.context), DialogHelper.getUpdateParams(updater.context));
	}
}
