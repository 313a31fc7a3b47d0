/*
 * Handles a change of the anti-uninstall switch by flipping device-admin status from the live
 * admin state rather than from the new checked value. An active admin is removed, and an inactive
 * one opens the system activation screen.
 */
package com.veltanor.channellock;

import android.os.Build;
import android.widget.CompoundButton;

import com.veltanor.channellock.advertisement.EventTracker;
import com.veltanor.utils.Logger;

class AntiUninstallSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final LockChatFragment fragment;

    AntiUninstallSwitchListener(LockChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        EventTracker.getInstance(fragment.context).track(16);
        try {
            // Below API 8 nothing is toggled. If the policy manager is missing and the call
            // throws, the failure is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                MyApplication.adminRequested = true;
                boolean isAdminActive = fragment.devicePolicyManager
                        .isAdminActive(fragment.adminComponent);
                fragment.toggleDeviceAdmin(isAdminActive);
            }
        } catch (Exception e) {
            Logger.log("FragmentLockChat", "unsupport 2.1 or other modify rom");
        }
    }
}
