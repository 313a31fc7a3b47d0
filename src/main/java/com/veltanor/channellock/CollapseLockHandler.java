package com.veltanor.channellock;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.veltanor.utils.ToastUtil;

/**
 * Pattern-lock callback for CollapsePasswordActivity. The first accepted pattern is recorded, and
 * a second entry must match it to confirm.
 */
class CollapseLockHandler extends GraphicLockView {
    final CollapsePasswordActivity activity;

    CollapseLockHandler(CollapsePasswordActivity collapsepasswordactivity, Activity activity1, View view, ImageView imageview) {
        super(activity1, view, imageview);
        activity = collapsepasswordactivity;
    }

    @Override
    public boolean checkPassword(String s) {
        // Stays true only when the pattern is accepted. It turns false for a first entry shorter
        // than four characters, one equal to the lock password, or a second entry that differs
        // from the first.
        boolean flag = true;
        if(TextUtils.isEmpty(activity.firstPattern)) {
            // First entry: must be longer than three and differ from the lock password
            if(s != null && s.length() > 3) {
                if(!s.equals(activity.lockPassword)) {
                    activity.tipText.setText(R.string.back_lock_graphic);
                    activity.firstPattern = s;
                    activity.onFirstPatternEntered(s);
                } else {
                    ToastUtil.show(activity.context, R.string.cfpwd_no_is_lockpwd);
                    flag = false;
                }
            } else {
                flag = false;
            }
        } else if(s.equals(activity.firstPattern)) {
            activity.onPatternConfirmed();
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public void onPatternStart() {}
}
