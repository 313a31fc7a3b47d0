/*
 * Checks patterns in a two-step set-up flow for CollapsePasswordActivity. The first pattern is
 * accepted only if it is longer than three characters and differs from the lock password; it is
 * then stored in firstPattern and reported. Every later pattern must equal firstPattern, and a
 * match triggers onPatternConfirmed.
 */
package com.veltanor.channellock;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.veltanor.utils.ToastUtil;

class CollapseLockHandler extends GraphicLockView {
    final CollapsePasswordActivity activity;

    CollapseLockHandler(CollapsePasswordActivity activity, Activity hostActivity, View view, ImageView imageView) {
        super(hostActivity, view, imageView);
        this.activity = activity;
    }

    @Override
    public boolean checkPassword(String pattern) {
        boolean accepted = true;
        if(TextUtils.isEmpty(activity.firstPattern)) {
            // First entry: must be longer than three and differ from the lock password
            if(pattern != null && pattern.length() > 3) {
                if(!pattern.equals(activity.lockPassword)) {
                    activity.tipText.setText(R.string.back_lock_graphic);
                    activity.firstPattern = pattern;
                    activity.onFirstPatternEntered(pattern);
                } else {
                    ToastUtil.show(activity.context, R.string.cfpwd_no_is_lockpwd);
                    accepted = false;
                }
            } else {
                accepted = false;
            }
        } else if(pattern.equals(activity.firstPattern)) {
            activity.onPatternConfirmed();
        } else {
            accepted = false;
        }
        return accepted;
    }

    @Override
    public void onPatternStart() {}
}
