/*
 * Timer task for DigitalActivity that posts the repeat hint to the UI thread and resets the
 * entered input.
 */
package com.veltanor.channellock;

import java.util.TimerTask;

class DigitalRefreshTask extends TimerTask {
    final DigitalActivity activity;

    @Override
    public void run() {
        activity.hostActivity.runOnUiThread(new RepeatHintRunnable(this));
        // resetInput is called directly on the timer thread, not through runOnUiThread.
        activity.resetInput();
    }

    DigitalRefreshTask(DigitalActivity activity) {
        this.activity = activity;
    }
}
