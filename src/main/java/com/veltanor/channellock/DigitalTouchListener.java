/*
 * Recolours DigitalActivity's change-lock text while it is touched: the pressed colour on
 * ACTION_DOWN and the normal colour on ACTION_UP.
 */
package com.veltanor.channellock;

import android.view.MotionEvent;
import android.view.View;

class DigitalTouchListener implements View.OnTouchListener {
    final DigitalActivity activity;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            activity.changeLockText.setTextColor(activity.resources.getColor(R.color.change_lock_text_p));
            break;
        case MotionEvent.ACTION_UP:
            activity.changeLockText.setTextColor(activity.resources.getColor(R.color.change_lock_text_n));
            break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }

    DigitalTouchListener(DigitalActivity activity) {
        this.activity = activity;
    }
}
