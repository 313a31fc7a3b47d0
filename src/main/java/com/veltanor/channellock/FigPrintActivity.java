package com.veltanor.channellock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.channellock.core.LockConfig;
import com.veltanor.channellock.service.ILockService;
import com.veltanor.channellock.service.LockWechatService;
import com.veltanor.utils.PrefsHelper;

import java.util.Random;

/**
 * The fingerprint screen: a looping scan over a fingerprint, and four corner areas whose taps build
 * a four-digit code (FigPrintKeyListener compares it). In setting mode the guide shows a new code
 * to tap, which turns the screen on; raised by the service (extra PackageName) the stored code
 * reports the chat app unlocked; started for a result it returns RESULT_OK.
 */
public class FigPrintActivity extends Activity {
	/** Boolean extra: show the guide and set a new code. */
	static final String SETTING_MODE = "setting_mode";
	private static final int[] BUTTON_IDS = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4 };
	private static final int[] INDICATOR_IDS = { R.id.iv_0, R.id.iv_1, R.id.iv_2, R.id.iv_3 };
	private static final int[] CORNER_NAMES = { R.string.fp_btn_1, R.string.fp_btn_2, R.string.fp_btn_3,
			R.string.fp_btn_4 };

	Context context;
	PrefsHelper prefs;
	ILockService lockService;
	ImageView scanImage;
	/** The digits tapped so far, "1" to "4" by corner. */
	String inputCode = "";
	String savedCode;
	boolean settingMode;
	boolean startedForResult;

	private FigPrintServiceConnection connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		prefs = PrefsHelper.getInstance(this);
		settingMode = getIntent().getBooleanExtra(SETTING_MODE, false);
		startedForResult = getCallingActivity() != null;

		if (settingMode) {
			setContentView(R.layout.activity_figprint_guide);
			savedCode = newCode();
			((TextView) findViewById(R.id.fp_yd_text)).setText(guideText(savedCode));
		} else {
			setContentView(R.layout.activity_figprint);
			savedCode = prefs.get(LockConfig.fingerprintCodeKey(), "");
			connection = new FigPrintServiceConnection(this);
			bindService(new Intent(this, LockWechatService.class), connection, BIND_AUTO_CREATE);
		}

		FigPrintKeyListener keyListener = new FigPrintKeyListener(this);
		for (int id : BUTTON_IDS) {
			View button = findViewById(id);
			button.setTag(Boolean.FALSE);
			button.setOnClickListener(keyListener);
		}
		refreshIndicators();

		// The line sweeps down over the fingerprint; the listener starts it again at each end.
		scanImage = (ImageView) findViewById(R.id.fingerprint_ing);
		Animation scan = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
		scan.setDuration(1500);
		scan.setAnimationListener(new FigPrintAnimationListener(this));
		scanImage.startAnimation(scan);
	}

	private String newCode() {
		Random random = new Random();
		String code = "";
		for (int i = 0; i < 4; i++) {
			code += 1 + random.nextInt(4);
		}
		return code;
	}

	/**
	 * The code as the corners to tap, e.g. "2413" gives "top right → bottom right → top left →
	 * bottom left", between the guide's two lines.
	 */
	private String guideText(String code) {
		StringBuilder text = new StringBuilder(getString(R.string.fp_text_yd_1)).append('\n');
		for (int i = 0; i < code.length(); i++) {
			if (i > 0) {
				text.append(" → ");
			}
			text.append(getString(CORNER_NAMES[code.charAt(i) - '1']));
		}
		return text.append('\n').append(getString(R.string.fp_text_yd_2)).toString();
	}

	void appendDigit(String s) {
		inputCode += s;
		refreshIndicators();
	}

	/** One filled mark per digit tapped. */
	void refreshIndicators() {
		for (int i = 0; i < INDICATOR_IDS.length; i++) {
			findViewById(INDICATOR_IDS[i]).setBackgroundResource(
					i < inputCode.length() ? R.drawable.digital_circle_s : R.drawable.digital_circle_n);
		}
	}

	void finishSetup() {
		finish();
	}

	/**
	 * Reports the chat app unlocked, then closes so it shows.
	 */
	void openMain() {
		if (lockService != null) {
			try {
				lockService.markAppUnlocked(getIntent().getStringExtra("PackageName"));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		MyApplication.isLockShowing = false;
		finish();
	}

	void returnResult() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (connection != null) {
			unbindService(connection);
		}
	}
}
