/*
 * Handles the two choices in the lock-type popup. Either choice first dismisses the popup and acts
 * only if it differs from the current lockType. With no stored password of the chosen kind it
 * opens ChangePSWActivity with the wanted type and the fragment's tag; otherwise it saves the new
 * type, clears a fail count of 2 with a notice, and swaps in a new SettingFragment.
 */
package com.veltanor.channellock;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.veltanor.channellock.advertisement.EventTracker;
import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.utils.ToastUtil;

class LockTypeClickListener implements View.OnClickListener { 
	final SettingFragment owner;
	
	LockTypeClickListener(SettingFragment settingFragment) {
		owner = settingFragment;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.layout_lock_graphic:// 选择图片
				owner.dismissPopup();
				
				// Choosing the type already in use only closes the popup.
				if(owner.lockType == owner.keys.digitalLockType) { // 上次锁屏类型是数字
					EventTracker.getInstance(owner.context).track(47);
					
					if(owner.graphicPassword.equals("")) { // 本地无图片密码，需要设置密码
						// The type is not saved here; it travels as an extra to the password
						// screen.
						Intent intentGraphic = new Intent(owner.context, ChangePSWActivity.class);
						intentGraphic.putExtra(owner.keys.lockTypeKey(), owner.keys.graphicLockType);
						intentGraphic.putExtra(ChangePSWActivity.class.getSimpleName(), owner.tag); // 区分是从哪个Activity跳转过来
						intentGraphic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						owner.context.startActivity(intentGraphic);
						
						// 动画效果，推动式向左移出
						FragmentActivity activity = owner.getActivity();
						if(activity != null) {
							activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
					else { // 本地有图片密码
						owner.prefs.put(owner.keys.lockTypeKey(), owner.keys.graphicLockType);
						
						// 如果输错密码次数已达2次，则提示并将失败次数清零
						if(owner.failCount == 2) {
							ToastUtil.show(owner.context, R.string.cfpwd_no_xiaoguo);
							owner.prefs.put(owner.keys.failCountKey(), 0);
						}

						// A fresh fragment is needed because loadSettings picks the layout from
						// the stored type only when the view is created.
						owner.showFragment(new SettingFragment());
					}
				}
				
				break;
			
			case R.id.layout_lock_digital:// 选择数字
				owner.dismissPopup();
				
				// Same flow as the graphic case, with the digital password and type.
				if(owner.lockType == owner.keys.graphicLockType) { // 上次锁屏类型是图片
					EventTracker.getInstance(owner.context).track(46);
					
					if(owner.digitalPassword.equals("")) { // 本地无数字密码，需要设置密码
						Intent intentDigital = new Intent(owner.context, ChangePSWActivity.class);
						intentDigital.putExtra(owner.keys.lockTypeKey(), owner.keys.digitalLockType);
						intentDigital.putExtra(ChangePSWActivity.class.getSimpleName(), owner.tag); // 区分是从哪个Activity跳转过来
						DialogHelper.prepareIntent(intentDigital);
						owner.context.startActivity(intentDigital);
						
						// 动画效果，推动式向左移出
						FragmentActivity activity = owner.getActivity();
						if(activity != null) {
							activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
					else { // 本地有数字密码
						owner.prefs.put(owner.keys.lockTypeKey(), owner.keys.digitalLockType);
						
						// 如果输错密码次数已达2次，则提示并将失败次数清零
						if(owner.failCount == 2) {
							ToastUtil.show(owner.context, R.string.cfpwd_no_xiaoguo);
							owner.prefs.put(owner.keys.failCountKey(), 0);
						}

						owner.showFragment(new SettingFragment());
					}
				}
				
			default:
				break;
		}
	}
}
