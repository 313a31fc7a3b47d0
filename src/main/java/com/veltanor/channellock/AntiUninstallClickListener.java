/*
 * Forwards a tap on the anti-uninstall row to its switch via performClick, so tapping the row acts
 * like tapping the switch itself.
 */
package com.veltanor.channellock;

import android.view.View;

class AntiUninstallClickListener implements View.OnClickListener {

    final LockChatFragment fragment;

    AntiUninstallClickListener(LockChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.antiUninstallSwitch.performClick();
    }
}
