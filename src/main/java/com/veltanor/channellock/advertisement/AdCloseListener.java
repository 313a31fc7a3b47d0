/*
 * Handles the banner's close action. It stops the ad, hides the container, records the close time
 * in stats and tracks event 75.
 */
package com.veltanor.channellock.advertisement;

import android.view.View;

import com.veltanor.channellock.core.LockConfig;
import com.veltanor.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

class AdCloseListener implements AdBannerView.OnCloseListener {
    final AdvertisementController owner;

    @Override
    public void onClose() {
        Logger.debug(owner.tag, "\uFFFD\u0631\u0579\uFFFD\uFFFD");
        owner.stop();
        owner.container.setVisibility(View.GONE);
        // The yyyyMMddHH format gives a ten-digit integer at hour precision, so a later hour
        // always compares larger.
        int closeTime = Integer.parseInt(new SimpleDateFormat("yyyyMMddHH").format(new Date()));
        owner.stats.putInt(LockConfig.adCloseTimeKey(), closeTime);
        EventTracker.getInstance(owner.context).track(75);
    }

    AdCloseListener(AdvertisementController owner) {
        this.owner = owner;
    }
}
