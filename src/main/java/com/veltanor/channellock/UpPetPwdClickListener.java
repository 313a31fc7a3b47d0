package com.veltanor.channellock;

import android.content.Intent;
import android.view.View;

import com.veltanor.channellock.advertisement.EventTracker;
import com.veltanor.channellock.core.DialogHelper;

/**
 * Opens ProtectionPasswordActivity with a push-left transition.
 */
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
		Intent intentPPSW = new Intent(owner.context,
				ProtectionPasswordActivity.class);
		DialogHelper.prepareIntent(intentPPSW);
		owner.context.startActivity(intentPPSW);

		// 动画效果，推动式向左移出
		android.support.v4.app.FragmentActivity mainAty = owner.getActivity();
		// overridePendingTransition must come right after startActivity. It is skipped when there
		// is no host activity.
		if (mainAty != null) {
			mainAty.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
}
