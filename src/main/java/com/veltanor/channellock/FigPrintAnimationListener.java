package com.veltanor.channellock;

import android.view.animation.Animation;

/**
 * Loops the scan animation on FigPrintActivity's scanImage by starting the same animation again
 * each time it ends.
 */
class FigPrintAnimationListener implements Animation.AnimationListener {
    final FigPrintActivity activity;

    @Override
    public void onAnimationEnd(Animation animation) {
        // Restarting from the end callback repeats the animation pass after pass, with no limit.
        activity.scanImage.startAnimation(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    FigPrintAnimationListener(FigPrintActivity activity) {
        this.activity = activity;
    }
}
