/*
 * Clears the keypad's input and circles when run, reaching the keypad through its click listener.
 */
package com.veltanor.channellock;

class KeypadResetRunnable implements Runnable {
    final KeypadClickListener listener;

    @Override
    public void run() {
        listener.keypad.clear();
    }

    KeypadResetRunnable(KeypadClickListener listener) {
        this.listener = listener;
    }
}
