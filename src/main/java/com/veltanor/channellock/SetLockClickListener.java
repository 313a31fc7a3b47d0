/*
 * Records a tracking event and opens the lock-type popup near the set-lock button through
 * showPopup.
 */
package com.veltanor.channellock;

import android.view.View;

import com.veltanor.channellock.advertisement.EventTracker;

class SetLockClickListener implements View.OnClickListener {
	final SettingFragment owner;

	SetLockClickListener(SettingFragment settingFragment) {
		owner = settingFragment;
	}

	@Override
	public void onClick(View v) {
		// 统计
		EventTracker.getInstance(owner.context).track(39);

		owner.showPopup();
	}
}
