/*
 * Forwards a click on the display row to its switch, so the switch's check listener handles the
 * change.
 */
package com.veltanor.channellock;

import android.view.View;

class GraphicDisplayClickListener implements View.OnClickListener { 
	final SettingFragment owner;
	
	GraphicDisplayClickListener(SettingFragment settingFragment) {
		owner = settingFragment;
	}

	@Override
	public void onClick(View v) {
		owner.graphicDisplaySwitch.performClick();
	}
}
