/*
 * Forwards a tap on the open-settings row to its switch only while protection is on. Otherwise it
 * shows the open_protect_app toast and leaves the switch unchanged.
 */
package com.veltanor.channellock;

import android.view.View;

import com.veltanor.utils.ToastUtil;

class OpenSettingsClickListener implements View.OnClickListener {

    final LockChatFragment fragment;

    OpenSettingsClickListener(LockChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.protectEnabled) {
            fragment.openSettingsSwitch.performClick();
        } else {
            ToastUtil.show(fragment.context, R.string.open_protect_app);
        }
    }
}
