/*
 * Forwards a click on the lock-time row to its switch, so the switch's check listener handles it.
 */
package com.veltanor.channellock;

import android.view.View;

class LockTimeClickListener implements View.OnClickListener { 
	final SettingFragment owner;
	
	LockTimeClickListener(SettingFragment settingFragment) {
		owner = settingFragment;
	}

	@Override
	public void onClick(View v) {
		owner.lockTimeSwitch.performClick();
	}
}
