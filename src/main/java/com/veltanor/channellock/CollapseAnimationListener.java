package com.veltanor.channellock;

import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Runs the lock view around the collapse animation: it is shown at the start, and the tip, secret
 * layout and mask are hidden at the end.
 */
class CollapseAnimationListener implements android.view.animation.Animation.AnimationListener {
    final CollapsePasswordActivity activity;

    @Override
    public void onAnimationEnd(Animation animation) {
        TextView textview = (TextView) activity.findViewById(R.id.frist_collapse_tip_text);
        LinearLayout linearlayout = (LinearLayout) activity.findViewById(R.id.frist_secret_layout);
        // 8 is View.GONE and 0 is View.VISIBLE.
        textview.setVisibility(8);
        linearlayout.setVisibility(8);
        activity.maskView.setVisibility(8);
        // Input is enabled only once the animation has finished.
        if(activity.lockView != null)
            activity.lockView.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The lock view is prepared before it is shown, and the mask covers it until the end.
        activity.prepareLockView();
        activity.showLockView();
        activity.maskView.setVisibility(0);
    }

    CollapseAnimationListener(CollapsePasswordActivity collapsepasswordactivity) {
        activity = collapsepasswordactivity;
    }
}
