/*
 * Runs on the UI thread to set DigitalActivity's hint text to the repeat prompt.
 */
package com.veltanor.channellock;

class RepeatHintRunnable implements Runnable {
    final DigitalRefreshTask task;

    @Override
    public void run() {
        task.activity.hintText.setText(R.string.repeat_to_digital);
    }

    RepeatHintRunnable(DigitalRefreshTask task) {
        this.task = task;
    }
}
