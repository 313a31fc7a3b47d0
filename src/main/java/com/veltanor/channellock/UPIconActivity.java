/*
 * Keeps three parallel arrays in step, so they must share one order and length: the button at
 * index i selects launchEntries[i] and shows the mark at markIds[i]. A click finds its button's
 * index, enables that launcher component and disables the other three, saves the index under
 * launcherIconKey, and moves the mark. On create the saved index, or 0 when none is stored, only
 * sets the mark and leaves the components untouched.
 */
package com.veltanor.channellock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.veltanor.channellock.core.LockConfig;
import com.veltanor.channellock.ui.LaunchActivity;
import com.veltanor.utils.PrefsHelper;

/**
 * Chooses the launcher icon among four. Each is a launcher entry of the manifest (LaunchActivity
 * and its three aliases); the chosen one is enabled, the others disabled.
 */
public class UPIconActivity extends Activity implements View.OnClickListener {
	private static final int[] buttonIds = { R.id.bt_icom1, R.id.bt_icom2, R.id.bt_icom3, R.id.bt_icom4 };
	private static final int[] markIds = { R.id.bt_icom1_ing, R.id.bt_icom2_ing, R.id.bt_icom3_ing, R.id.bt_icom4_ing };
	/** The launcher entries in button order, as the manifest names them. */
	private static final String[] launchEntries = { LaunchActivity.class.getName(),
			"com.veltanor.channellock.ui.LaunchIcon2", "com.veltanor.channellock.ui.LaunchIcon3",
			"com.veltanor.channellock.ui.LaunchIcon4" };

	private LockConfig keys;
	private PrefsHelper prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upicon);
		keys = LockConfig.getInstance();
		prefs = PrefsHelper.getInstance(this);
		for (int id : buttonIds) {
			findViewById(id).setOnClickListener(this);
		}
		showChoice(prefs.get(keys.launcherIconKey(), 0));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < buttonIds.length; i++) {
			if (v.getId() == buttonIds[i]) {
				chooseIcon(i);
			}
		}
	}

	private void chooseIcon(int index) {
		PackageManager pm = getPackageManager();
		for (int i = 0; i < launchEntries.length; i++) {
			// DONT_KILL_APP keeps this process alive while the components switch, so the screen
			// stays open after the change.
			pm.setComponentEnabledSetting(new ComponentName(this, launchEntries[i]),
					i == index ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
							: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
		prefs.put(keys.launcherIconKey(), index);
		showChoice(index);
	}

	private void showChoice(int index) {
		for (int i = 0; i < markIds.length; i++) {
			// An index outside 0 to 3 hides every mark.
			findViewById(markIds[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}
}
