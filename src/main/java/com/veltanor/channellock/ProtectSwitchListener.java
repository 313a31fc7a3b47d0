/*
 * Applies a change of the master protect switch to the fragment, preferences and the lock service.
 */
package com.veltanor.channellock;

import android.widget.CompoundButton;

import com.veltanor.channellock.advertisement.EventTracker;

class ProtectSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final LockChatFragment fragment;

    ProtectSwitchListener(LockChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Set first, because refreshProtectState reads protectEnabled to start or stop the service
        // and to pick the status text.
        fragment.protectEnabled = isChecked;
        EventTracker.getInstance(fragment.context).track(15);
        fragment.prefs.putBoolean(fragment.settingKeys.getProtectKey(), fragment.protectEnabled);

        fragment.refreshProtectState();
    }
}
