/*
 * Drives the collapse animation of CollapsePasswordActivity. When the animation starts, the lock
 * view is prepared and shown and the mask is made visible. When it ends, the tip text, the secret
 * layout and the mask are hidden and the lock view is enabled for input.
 */
package com.veltanor.channellock;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

class CollapseAnimationListener implements Animation.AnimationListener {
    final CollapsePasswordActivity activity;

    @Override
    public void onAnimationEnd(Animation animation) {
        TextView tipText = (TextView) activity.findViewById(R.id.frist_collapse_tip_text);
        LinearLayout secretLayout = (LinearLayout) activity.findViewById(R.id.frist_secret_layout);
        tipText.setVisibility(View.GONE);
        secretLayout.setVisibility(View.GONE);
        activity.maskView.setVisibility(View.GONE);
        // lockView can be null here, so input is enabled only when it exists.
        if(activity.lockView != null)
            activity.lockView.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.prepareLockView();
        activity.showLockView();
        activity.maskView.setVisibility(View.VISIBLE);
    }

    CollapseAnimationListener(CollapsePasswordActivity activity) {
        this.activity = activity;
    }
}
