package com.veltanor.channellock.advertisement;

import com.veltanor.channellock.common.UpdateChecker;
import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.utils.AppUtil;

/**
 * Stores the UpdateChecker singleton in owner.apkInfo and sends a request with the app version, channel
 * and owner.handler.
 */
class ApkDownloadRunnable implements Runnable {
    final AboutUpdater owner;

    @Override
    public void run() {
        owner.apkInfo = UpdateChecker.getInstance();
        owner.apkInfo.check(owner.handler, AppUtil.getVersion(owner.context), DialogHelper.getUpdateParams(owner.context));
    }

    ApkDownloadRunnable(AboutUpdater owner) {
        this.owner = owner;
    }
}
