/*
 * Records a tracking event, starts ProtectionPasswordActivity with an intent prepared by
 * DialogHelper, and applies the push-left transition while the fragment is still attached.
 */
package com.veltanor.channellock;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.veltanor.channellock.advertisement.EventTracker;
import com.veltanor.channellock.core.DialogHelper;

class UpPetPwdClickListener implements View.OnClickListener {
	final SettingFragment owner;

	UpPetPwdClickListener(SettingFragment settingFragment) {
		owner = settingFragment;
	}

	@Override
	public void onClick(View v) {
		// 统计
		EventTracker.getInstance(owner.context).track(40);

		// 宠物保护密码
		Intent intentProtection = new Intent(owner.context,
				ProtectionPasswordActivity.class);
		DialogHelper.prepareIntent(intentProtection);
		owner.context.startActivity(intentProtection);

		// 动画效果，推动式向左移出
		FragmentActivity activity = owner.getActivity();
		// Skipped when the fragment is detached, since there is then no activity to animate.
		if (activity != null) {
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
}
