/*
 * Records a change of the open-settings switch, stores it on the fragment and in preferences, then
 * calls startService on the lock service. For a service that is already running, Android delivers
 * another start command instead of creating a second instance.
 */
package com.veltanor.channellock;

import android.content.Intent;
import android.widget.CompoundButton;

import com.veltanor.channellock.advertisement.EventTracker;
import com.veltanor.channellock.service.LockWechatService;

class OpenSettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final LockChatFragment fragment;

    OpenSettingsSwitchListener(LockChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        EventTracker.getInstance(fragment.context).track(17);
        fragment.openSettingsEnabled = isChecked;
        fragment.prefs.putBoolean(fragment.settingKeys.getOpenSettingsKey(), fragment.openSettingsEnabled);
        fragment.context.startService(new Intent(fragment.context, LockWechatService.class));
    }
}
