/*
 * Applies a change of the delay switch: it stores the new state on the fragment and in preferences
 * and shows or hides the delay controls. It then asks the bound lock service to start the delay
 * alarm with the current delay value, or to destroy it.
 */
package com.veltanor.channellock;

import android.os.RemoteException;
import android.widget.CompoundButton;

import com.veltanor.channellock.advertisement.EventTracker;

class DelaySwitchListener implements CompoundButton.OnCheckedChangeListener {

    final LockChatFragment fragment;

    DelaySwitchListener(LockChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        EventTracker.getInstance(fragment.context).track(18);

        fragment.delayEnabled = isChecked;
        fragment.prefs.putBoolean(fragment.settingKeys.getDelayEnabledKey(), fragment.delayEnabled);
        fragment.updateDelayLayout();
        if (fragment.delayEnabled) {
            try {
                // Without a bound service the alarm call is skipped; a failing remote call is only
                // printed.
                if (fragment.lockService != null) {
                    fragment.lockService.openDelayAlarm(fragment.delayValue);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (fragment.lockService != null) {
                    fragment.lockService.destroyDelayAlarm();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
