package com.veltanor.channellock;

import android.content.Context;
import android.view.View;

/**
 * Keypad that hands each completed entry to DigitalActivity.onDigitalInput.
 */
class DigitalKeypadInput extends NumericKeypad {
    final DigitalActivity activity;

    @Override
    public void onInputComplete(String s) {
        activity.onDigitalInput(s);
    }

    DigitalKeypadInput(DigitalActivity digitalactivity1, Context context, View view, int i) {
        super(context, view, i);
        activity = digitalactivity1;
    }
}
