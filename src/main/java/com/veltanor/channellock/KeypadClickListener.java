/*
 * Routes NumericKeypad button clicks into the keypad's input string, and does nothing while the
 * keypad is disabled. tv_ht removes the last digit and empties its circle, while tv_fh only prints
 * to standard output. The digit buttons append a digit and mark its circle while input is shorter
 * than maxLength. When input reaches maxLength, it goes to onInputComplete, and the keypad is
 * cleared 500 ms later.
 */
package com.veltanor.channellock;

import android.os.Handler;
import android.view.View;

class KeypadClickListener implements View.OnClickListener {
    final NumericKeypad keypad;

    @Override
    public void onClick(View view) {
        if(keypad.enabled)
            if(view.getId() == R.id.tv_fh)
                System.out.println("\uFFFD\uFFFD\uFFFD\uFFFD");
            else
            if(keypad.input.length() > 0 && view.getId() == R.id.tv_ht) {
                // length is taken before trimming, so length - 1 indexes the removed digit's
                // circle: with input "123", digitViews[2] is emptied.
                int length = keypad.input.length();
                keypad.input = keypad.input.substring(0, length - 1);
                System.out.println(keypad.input.length());
                if(keypad.digitViews[length - 1] != null)
                    keypad.digitViews[length - 1].setBackgroundDrawable(keypad.resources.getDrawable(keypad.circleDrawables[0]));
            } else
            {
                if(keypad.input.length() < keypad.maxLength)
                    switch(view.getId()) {
                    case R.id.tv_1:
                        keypad.input += "1";
                        keypad.markLastDigit();
                        break;

                    case R.id.tv_2:
                        keypad.input += "2";
                        keypad.markLastDigit();
                        break;

                    case R.id.tv_3:
                        keypad.input += "3";
                        keypad.markLastDigit();
                        break;

                    case R.id.tv_4:
                        keypad.input += "4";
                        keypad.markLastDigit();
                        break;

                    case R.id.tv_5:
                        keypad.input += "5";
                        keypad.markLastDigit();
                        break;

                    case R.id.tv_6:
                        keypad.input += "6";
                        keypad.markLastDigit();
                        break;

                    case R.id.tv_7:
                        keypad.input += "7";
                        keypad.markLastDigit();
                        break;

                    case R.id.tv_8:
                        keypad.input += "8";
                        keypad.markLastDigit();
                        break;

                    case R.id.tv_9:
                        keypad.input += "9";
                        keypad.markLastDigit();
                        break;

                    case R.id.tv_0:
                        keypad.input += "0";
                        keypad.markLastDigit();
                        break;
                    }
                // Completion fires on the press that fills the last slot; with maxLength 4, the
                // fourth digit sends the whole four-character string.
                if(keypad.input.length() == keypad.maxLength) {
                    keypad.onInputComplete(keypad.input);
                    // The delay leaves the filled circles visible for half a second before
                    // KeypadResetRunnable clears them. new Handler() binds to the clicking
                    // thread's looper, so the clear runs on that same thread.
                    new Handler().postDelayed(new KeypadResetRunnable(this), 500L);
                }
            }
    }

    KeypadClickListener(NumericKeypad keypad) {
        this.keypad = keypad;
    }
}
