/*
 * Toggles the host's sliding menu through showMenu when the menu button is clicked.
 */
package com.veltanor.channellock;

import android.view.View;

class SlidingMenuClickListener implements View.OnClickListener { 
	final SettingFragment owner;
	
	SlidingMenuClickListener(SettingFragment settingFragment) {
		owner = settingFragment;
	}

	@Override
	public void onClick(View v) {
		owner.showMenu();
	}
}
