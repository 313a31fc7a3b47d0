package com.veltanor.channellock;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanor.channellock.advertisement.AdvertisementController;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.utils.PrefsHelper;
import com.veltanor.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The lock screen the service raises for a locked package in front (extras PackageName and
 * ClassName). It asks the digital password or the pattern; a right entry reports the package
 * unlocked to the service and closes the screen.
 */
public class UnLockPwdActivity extends Activity {
	private LockConfig keys;
	private PrefsHelper prefs;
	private String lockedPackage;
	private LockScreenConnection connection;
	private AdvertisementController adController;
	private TextView hintText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		keys = LockConfig.getInstance();
		prefs = PrefsHelper.getInstance(this);
		lockedPackage = getIntent().getStringExtra("PackageName");
		hintText = (TextView) findViewById(R.id.lockchat_logo_top);

		if (keys.passwordType(prefs) == keys.graphicLockType) {
			initPattern();
		} else {
			initKeypad();
		}

		findViewById(R.id.forget_pwd_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ResetHost(UnLockPwdActivity.this).show();
			}
		});

		connection = new LockScreenConnection(this);
		adController = new AdvertisementController(this,
				(RelativeLayout) findViewById(R.id.advertisement),
				(RelativeLayout) findViewById(R.id.advertisement_top));
	}

	private void initKeypad() {
		View view = findViewById(R.id.digitalPwdView);
		view.setVisibility(View.VISIBLE);
		new NumericKeypad(this, view) {
			@Override
			public void onInputComplete(String input) {
				checkEntry(input.equals(digitalPassword()));
			}
		};
	}

	/**
	 * With the lock-time switch on the password is the current time as HHmm.
	 */
	private String digitalPassword() {
		if (prefs.get(keys.lockTimeKey(), false)) {
			return new SimpleDateFormat("HHmm").format(new Date());
		}
		return prefs.get(keys.digitalPasswordKey(), "");
	}

	/**
	 * With the display switch off the line is transparent and the dots never light up; with the
	 * vibration switch on each new dot vibrates.
	 */
	private void initPattern() {
		View view = findViewById(R.id.graphicalPwdView);
		view.setVisibility(View.VISIBLE);
		final boolean vibrate = prefs.get(keys.graphicVibrationKey(), false);
		GraphicLockView lockView = new GraphicLockView(this, view) {
			@Override
			public boolean checkPassword(String pass) {
				boolean right = pass.equals(prefs.get(keys.graphicPasswordKey(), ""));
				checkEntry(right);
				return right;
			}

			@Override
			public void onPatternChanged(String password) {
				if (vibrate) {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(40);
				}
			}
		};
		if (!prefs.get(keys.graphicDisplayKey(), true)) {
			lockView.setColor(Color.TRANSPARENT);
			lockView.setDrawables(new int[] { R.drawable.graphic_small_white_circle,
					R.drawable.graphic_small_white_circle, R.drawable.graphic_small_white_circle });
		}
	}

	/**
	 * A right entry reports the package unlocked and closes the screen; a wrong one says so (the
	 * keypad and the pattern clear themselves).
	 */
	private void checkEntry(boolean right) {
		if (!right) {
			hintText.setText(R.string.pwd_need_match);
			hintText.setTextColor(getResources().getColor(R.color.pwd_pro_wrong));
			ToastUtil.show(this, R.string.pwd_need_match);
			return;
		}
		connection.unlock(lockedPackage);
	}

	/**
	 * Makes room for the big ad at the top: the logo area goes, the password stays.
	 */
	public void adjustForBigAd() {
		findViewById(R.id.lockchat_logo).setVisibility(View.GONE);
	}

	/**
	 * Back leaves to the home screen, never into the locked app.
	 */
	@Override
	public void onBackPressed() {
		connection.goHome();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adController.stop();
		connection.unbind();
	}
}
