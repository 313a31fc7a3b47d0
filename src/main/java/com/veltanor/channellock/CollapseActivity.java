package com.veltanor.channellock;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltanor.channellock.core.LockConfig;
import com.veltanor.utils.PrefsHelper;

/**
 * The crash screen the service raises for lock type 1 (extras PackageName, ClassName): a fake
 * "has stopped" message whose button leaves to the home screen. A long press on the button shows
 * the pattern, and the saved camouflage pattern reports the chat app unlocked.
 */
public class CollapseActivity extends Activity {
	private LockScreenConnection connection;
	private String packageName;
	private String collapsePassword;
	private View patternLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collapse);
		packageName = getIntent().getStringExtra("PackageName");
		collapsePassword = PrefsHelper.getInstance(this).get(LockConfig.getInstance().collapsePasswordKey(), "");
		connection = new LockScreenConnection(this);

		((TextView) findViewById(R.id.textView2)).setText(getString(R.string.collapse_btn_tishi, appLabel()));
		patternLayout = findViewById(R.id.collapse_layout);
		new GraphicLockView(this, patternLayout) {
			@Override
			public boolean checkPassword(String pass) {
				if (collapsePassword.length() > 0 && collapsePassword.equals(pass)) {
					connection.unlock(packageName);
					return true;
				}
				return false;
			}
		};

		View okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connection.goHome();
			}
		});
		okButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				patternLayout.setVisibility(View.VISIBLE);
				return true;
			}
		});
	}

	/**
	 * The locked app's name for the message, or its package name when it has no label here.
	 */
	private CharSequence appLabel() {
		PackageManager pm = getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
		} catch (PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		connection.unbind();
	}
}
