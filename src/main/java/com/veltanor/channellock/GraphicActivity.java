package com.veltanor.channellock;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.utils.ToastUtil;

/**
 * The pattern half of ChangePSWActivity: a pattern of at least four dots, then the same pattern
 * again.
 */
class GraphicActivity {
	static final int stepFirst = 1, stepRepeat = 2;

	final ChangePSWActivity hostActivity;
	final GraphicActivityLockView graphicLock;
	final Resources resources;
	final TextView hintText, changeLockText;
	int inputStep;
	private String firstPattern;

	GraphicActivity(ChangePSWActivity hostActivity, View view, TextView hintText, TextView changeLockText) {
		this.hostActivity = hostActivity;
		this.hintText = hintText;
		this.changeLockText = changeLockText;
		resources = hostActivity.getResources();
		graphicLock = new GraphicActivityLockView(this, hostActivity, view, (ImageView) view.findViewById(R.id.imgView));
	}

	/**
	 * Asks for the first pattern, dropping any earlier one.
	 */
	void start() {
		inputStep = stepFirst;
		firstPattern = null;
		graphicLock.reset();
		hintText.setText(R.string.firt_to_graphic);
		changeLockText.setText(R.string.change_lock_digital);
		changeLockText.setOnTouchListener(new GraphicTextTouchListener(this));
	}

	/**
	 * Takes a finished pattern (dot numbers, e.g. "1235"); false when it is refused.
	 */
	boolean verifyPattern(String s) {
		if (s.length() < 4) {
			ToastUtil.show(hostActivity, R.string.graphic_less_four_point);
			return false;
		}
		if (inputStep == stepFirst) {
			firstPattern = s;
			inputStep = stepRepeat;
			hintText.setText(R.string.repeat_to_graphic);
			return true;
		}
		if (s.equals(firstPattern)) {
			hostActivity.savePassword(s);
			return true;
		}
		ToastUtil.show(hostActivity, R.string.pwd_need_match);
		start();
		return false;
	}
}
