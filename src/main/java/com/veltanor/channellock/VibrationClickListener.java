/*
 * Forwards a click on the vibration row to its switch, so the switch's check listener handles it.
 */
package com.veltanor.channellock;

import android.view.View;

class VibrationClickListener implements View.OnClickListener { 
	final SettingFragment owner;
	
	VibrationClickListener(SettingFragment settingFragment) {
		owner = settingFragment;
	}

	@Override
	public void onClick(View v) {
		owner.vibrationSwitch.performClick();
	}
}
