/*
 * Dispatches controller messages on its looper. Message 100 stores the directory from obj and
 * starts the config reader on a new thread, and message 101 shows the ad.
 */
package com.veltanor.channellock.advertisement;

import android.os.Handler;
import android.os.Message;

class AdvertisementHandler extends Handler {
    final AdvertisementController owner;

    @Override
    public void handleMessage(Message message) {
        if(message.what == 100) {
            owner.imageDir = (String)message.obj;
            new Thread(owner.configRunnable).start();
        } else if(message.what == 101)
            owner.showAd();
    }

    AdvertisementHandler(AdvertisementController owner) {
        this.owner = owner;
    }
}
