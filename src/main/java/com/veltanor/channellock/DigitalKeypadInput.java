/*
 * Adapts NumericKeypad for DigitalActivity: once the keypad fills to its full length, the entered
 * digits go to onDigitalInput.
 */
package com.veltanor.channellock;

import android.content.Context;
import android.view.View;

class DigitalKeypadInput extends NumericKeypad {
    final DigitalActivity activity;

    @Override
    public void onInputComplete(String input) {
        activity.onDigitalInput(input);
    }

    DigitalKeypadInput(DigitalActivity activity, Context context, View view, int buttonBackground) {
        super(context, view, buttonBackground);
        this.activity = activity;
    }
}
