package com.veltanor.channellock.advertisement;

import com.veltanor.channellock.common.ApkInfo;
import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.utils.AppUtils;

/**
 * Stores the ApkInfo singleton in owner.apkInfo and sends a request with the app version, channel
 * and owner.handler.
 */
class ApkDownloadRunnable implements Runnable {
    final AboutUpdater owner;

    @Override
    public void run() {
        owner.apkInfo = ApkInfo.getInstance();
        if(owner.apkInfo.request(owner.handler, AppUtils.getVersion(owner.context), DialogHelper.getChannel(owner.context))) {
        }
    }

    ApkDownloadRunnable(AboutUpdater aboutupdater) {
        owner = aboutupdater;
    }
}
