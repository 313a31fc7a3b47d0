/*
 * Opens ChangePSWActivity with the fragment's tag, but only while lockTimeOn is false; otherwise
 * the click does nothing. The tracking event depends on the lock type.
 */
package com.veltanor.channellock;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.veltanor.channellock.advertisement.EventTracker;
import com.veltanor.channellock.core.DialogHelper;

class UpPwdClickListener implements View.OnClickListener {
	final SettingFragment owner;

	UpPwdClickListener(SettingFragment settingFragment) {
		owner = settingFragment;
	}

	@Override
	public void onClick(View v) {
		// lockTimeOn is only loaded for the digital type, so for the graphic layout it stays false
		// and the screen always opens.
		if (!owner.lockTimeOn) {
			if(owner.lockType == owner.keys.digitalLockType) {
				EventTracker.getInstance(owner.context).track(49);
			}
			else if (owner.lockType == owner.keys.graphicLockType) {
				EventTracker.getInstance(owner.context).track(52);
			}
			Intent intentUp = new Intent(owner.context, ChangePSWActivity.class);
			intentUp.putExtra(ChangePSWActivity.class.getSimpleName(), owner.tag); // 区分是从哪个Activity跳转过来
			DialogHelper.prepareIntent(intentUp);
			owner.context.startActivity(intentUp);

			// 动画效果，推动式向左移出
			FragmentActivity activity = owner.getActivity();
			if (activity != null) {
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	}
}
