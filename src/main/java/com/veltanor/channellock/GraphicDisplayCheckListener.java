/*
 * Records a tracking event, then copies the new switch state into SettingFragment.graphicDisplayOn
 * and stores it under the graphic display key, so the field and the preference stay equal.
 */
package com.veltanor.channellock;

import android.widget.CompoundButton;

import com.veltanor.channellock.advertisement.EventTracker;

class GraphicDisplayCheckListener implements CompoundButton.OnCheckedChangeListener { 
	final SettingFragment owner;
	
	GraphicDisplayCheckListener(SettingFragment settingFragment) {
		owner = settingFragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 统计
		EventTracker.getInstance(owner.context).track(50);
		
		owner.graphicDisplayOn = isChecked;
		owner.prefs.put(owner.keys.graphicDisplayKey(), owner.graphicDisplayOn);
	}
}
