package com.veltanor.channellock;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.veltanor.utils.ToastUtil;

import java.util.Timer;

/**
 * The digital half of ChangePSWActivity: a four-digit code on the keypad, then the same code
 * again.
 */
class DigitalActivity {
	final ChangePSWActivity hostActivity;
	final TextView hintText, changeLockText;
	final Resources resources;
	private final DigitalKeypadInput keypad;
	private final Timer timer = new Timer(true);
	private DigitalRefreshTask refreshTask;
	/** The first entry; null until it is made. */
	private String firstInput;

	DigitalActivity(ChangePSWActivity hostActivity, View view, TextView hintText, TextView changeLockText) {
		this.hostActivity = hostActivity;
		this.hintText = hintText;
		this.changeLockText = changeLockText;
		resources = hostActivity.getResources();
		keypad = new DigitalKeypadInput(this, hostActivity, view, R.drawable.digital_btn_selector);
	}

	/**
	 * Asks for the first entry, dropping any earlier one.
	 */
	void start() {
		if (refreshTask != null) {
			refreshTask.cancel();
		}
		firstInput = null;
		keypad.clear();
		keypad.setEnabled(true);
		hintText.setText(R.string.firt_to_digital);
		changeLockText.setText(R.string.change_lock_graphic);
		changeLockText.setOnTouchListener(new DigitalTouchListener(this));
	}

	void onDigitalInput(String s) {
		if (firstInput == null) {
			firstInput = s;
			// The keypad shows the filled circles until it clears itself (500 ms); the task then
			// asks for the repeat.
			keypad.setEnabled(false);
			refreshTask = new DigitalRefreshTask(this);
			timer.schedule(refreshTask, 600);
		} else if (firstInput.equals(s)) {
			hostActivity.savePassword(s);
		} else {
			ToastUtil.show(hostActivity, R.string.pwd_need_match);
			start();
		}
	}

	/**
	 * Lets the keypad take the repeat entry (called on the timer thread).
	 */
	void resetInput() {
		keypad.setEnabled(true);
	}
}
