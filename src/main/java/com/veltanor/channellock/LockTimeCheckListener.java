/*
 * Records a tracking event and stores the lock-time switch state in the fragment and preferences.
 * On switching off, it shows a notice and zeroes the stored fail count when that count is exactly
 * 2 and the stored confirm and digital passwords are equal.
 */
package com.veltanor.channellock;

import android.widget.CompoundButton;

import com.veltanor.channellock.advertisement.EventTracker;
import com.veltanor.utils.ToastUtil;

class LockTimeCheckListener implements CompoundButton.OnCheckedChangeListener { 
	final SettingFragment owner;
	
	LockTimeCheckListener(SettingFragment settingFragment) {
		owner = settingFragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 统计
		EventTracker.getInstance(owner.context).track(48);
		
		owner.lockTimeOn = isChecked;
		owner.prefs.put(owner.keys.lockTimeKey(), owner.lockTimeOn);
		
		if(!owner.lockTimeOn) { // 刚才操作为关闭锁屏时间
			// 如果输错密码次数已达2次，且密码与确认密码相同，则提示并将失败次数清零
			int failCount = owner.prefs.get(owner.keys.failCountKey(), 0);
			String confirmPassword = owner.prefs.get(owner.keys.confirmPasswordKey(), "");
			String digitalPassword = owner.prefs.get(owner.keys.digitalPasswordKey(), "");
			if(failCount == 2 && confirmPassword.equals(digitalPassword)) {
				ToastUtil.show(owner.context, R.string.cfpwd_no_xiaoguo);
				owner.prefs.put(owner.keys.failCountKey(), 0);
			}
		}
	}
}
