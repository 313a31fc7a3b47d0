/*
 * Records a tracking event, then copies the switch state into graphicVibrationOn and stores it
 * under the graphic vibration key.
 */
package com.veltanor.channellock;

import android.widget.CompoundButton;

import com.veltanor.channellock.advertisement.EventTracker;

class VibrationCheckListener implements CompoundButton.OnCheckedChangeListener { 
	final SettingFragment owner;
	
	VibrationCheckListener(SettingFragment settingFragment) {
		owner = settingFragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 统计
		EventTracker.getInstance(owner.context).track(51);
		
		owner.graphicVibrationOn = isChecked;
		owner.prefs.put(owner.keys.graphicVibrationKey(), owner.graphicVibrationOn);
	}
}
