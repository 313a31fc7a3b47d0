package com.veltanor.channellock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.utils.PrefsHelper;
import com.veltanor.utils.ToastUtil;

/**
 * Sets a new lock password, entered twice: the digital code through DigitalActivity or the
 * pattern through GraphicActivity. The change-lock text switches between the two.
 */
public class ChangePSWActivity extends Activity implements View.OnClickListener {
	private LockConfig keys;
	private PrefsHelper prefs;
	/** The lock type whose password is being entered. */
	private int lockType;
	private View digitalView, graphicView;
	private DigitalActivity digital;
	private GraphicActivity graphic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_psw);
		keys = LockConfig.getInstance();
		prefs = PrefsHelper.getInstance(this);

		TextView hintText = (TextView) findViewById(R.id.textView1);
		TextView changeLockText = (TextView) findViewById(R.id.change_lock_text);
		changeLockText.setOnClickListener(this);
		digitalView = findViewById(R.id.digitalPwdView);
		graphicView = findViewById(R.id.graphicalPwdView);
		digital = new DigitalActivity(this, digitalView, hintText, changeLockText);
		graphic = new GraphicActivity(this, graphicView, hintText, changeLockText);

		// The lock-type popup names the type to set; a password change keeps the kind in use.
		showLockType(getIntent().getIntExtra(keys.lockTypeKey(), keys.passwordType(prefs)));
	}

	/**
	 * Shows the input for the type and starts its entry over.
	 */
	private void showLockType(int type) {
		lockType = type;
		boolean isDigital = type == keys.digitalLockType;
		digitalView.setVisibility(isDigital ? View.VISIBLE : View.GONE);
		graphicView.setVisibility(isDigital ? View.GONE : View.VISIBLE);
		if (isDigital) {
			digital.start();
		} else {
			graphic.start();
		}
	}

	/** The change-lock text: switch to the other input. */
	@Override
	public void onClick(View v) {
		showLockType(lockType == keys.digitalLockType ? keys.graphicLockType : keys.digitalLockType);
	}

	/**
	 * Both entries matched: stores the password and its type, lets the service lock with it and
	 * returns.
	 */
	void savePassword(String password) {
		// A camouflage type stays stored while its lock screens ask this kind of password.
		if (lockType != keys.passwordType(prefs)) {
			prefs.put(keys.lockTypeKey(), lockType);
		}
		prefs.put(lockType == keys.digitalLockType ? keys.digitalPasswordKey() : keys.graphicPasswordKey(), password);
		prefs.put(keys.getServiceSwitchKey(), true);
		DialogHelper.notifyLockChanged(this);
		ToastUtil.show(this, R.string.pwd_set_success);
		// Back to the screen that asked (SettingFragment's tag), shown anew with the type now stored.
		String sender = getIntent().getStringExtra(ChangePSWActivity.class.getSimpleName());
		if (sender != null) {
			startActivity(new Intent(this, LockChatActivity.class).putExtra(ChangePSWActivity.class.getSimpleName(), sender)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
		finish();
	}
}
