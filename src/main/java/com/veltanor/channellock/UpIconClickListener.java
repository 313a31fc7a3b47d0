/*
 * Records a tracking event, starts UPIconActivity with an intent prepared by DialogHelper, and
 * applies the push-left transition while the fragment is still attached.
 */
package com.veltanor.channellock;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.veltanor.channellock.advertisement.EventTracker;
import com.veltanor.channellock.core.DialogHelper;

class UpIconClickListener implements View.OnClickListener {
	final SettingFragment owner;

	UpIconClickListener(SettingFragment settingFragment) {
		owner = settingFragment;
	}

	@Override
	public void onClick(View v) {
		// 统计
		EventTracker.getInstance(owner.context).track(69);

		Intent intentUpIcon = new Intent(owner.context, UPIconActivity.class);
		DialogHelper.prepareIntent(intentUpIcon);
		owner.context.startActivity(intentUpIcon);

		// 动画效果，推动式向左移出
		FragmentActivity activity = owner.getActivity();
		// Skipped when the fragment is detached, since there is then no activity to animate.
		if (activity != null) {
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
}
