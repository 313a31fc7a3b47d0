/*
 * Forwards a tap on the protect row to the protect switch, so the row acts like the switch itself.
 */
package com.veltanor.channellock;

import android.view.View;

class ProtectClickListener implements View.OnClickListener {

    final LockChatFragment fragment;

    ProtectClickListener(LockChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.protectSwitch.performClick();
    }
}
