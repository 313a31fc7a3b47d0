/*
 * Adapts the generic pattern view to GraphicActivity. Password checks go to the activity's
 * verifyPattern, and the start, change and end callbacks recolour the activity's graphicLock and
 * update its hint text according to the activity's inputStep.
 */
package com.veltanor.channellock;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

class GraphicActivityLockView extends GraphicLockView 
{
	final GraphicActivity activity;
	
	/**
	 * The host activity and view go to the base class, which finds the circles and hooks touches
	 * on imageView; the GraphicActivity is kept only for the callbacks.
	 */
	GraphicActivityLockView(GraphicActivity activity, Activity hostActivity, View view, ImageView imageView) {
		super(hostActivity, view, imageView);
		this.activity = activity;
	}

	@Override
	public boolean checkPassword(String psw) { // 验证密码
		return activity.verifyPattern(psw);
	}

	@Override
	public void onPatternStart() 
	{
		activity.graphicLock.setColor(activity.resources.getColor(R.color.default_graphy_c));
		
		if (activity.inputStep == GraphicActivity.stepFirst) 
		{ // 第一次输入图案 
			activity.hintText.setText(R.string.firt_to_graphic); // 请输入图案锁
		} 
		else if (activity.inputStep == GraphicActivity.stepRepeat) 
		{ // 第二次确认图案
			activity.hintText.setText(R.string.repeat_to_graphic); // 请重复输入一次
		}
	}

	@Override
	public void onPatternChanged(String password) 
	{
		// Runs after each added circle; once four or more digits are joined, e.g. "1254", the hint
		// changes, while shorter patterns keep the step hint set at start.
		if (!TextUtils.isEmpty(password) && password.length() >= 4) 
		{
			activity.hintText.setText(R.string.graphic_success_move_hand);
		}
	}

	@Override
	public void onPatternEnd() 
	{
		// GraphicLockView.setColor only stores the colour; a Paint takes it up the next time
		// prepareCanvas runs.
		activity.graphicLock.setColor(activity.resources.getColor(R.color.default_psw_graphy_up));
	}
}
