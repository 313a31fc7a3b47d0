package com.veltanor.channellock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.channellock.core.LockConfig;
import com.veltanor.channellock.service.ILockService;
import com.veltanor.channellock.service.LockWechatService;
import com.veltanor.utils.PrefsHelper;

/**
 * The crash screen the service raises for lock type 1 (extras PackageName, ClassName): a fake
 * "has stopped" message whose button leaves to the home screen. A long press on the button shows
 * the pattern, and the saved camouflage pattern reports the chat app unlocked.
 */
public class CollapseActivity extends Activity {
	private ILockService lockService;
	private String packageName;
	private String collapsePassword;
	private View patternLayout;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			lockService = ILockService.LockServiceStub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			lockService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collapse);
		packageName = getIntent().getStringExtra("PackageName");
		collapsePassword = PrefsHelper.getInstance(this).get(LockConfig.getInstance().collapsePasswordKey(), "");
		bindService(new Intent(this, LockWechatService.class), connection, BIND_AUTO_CREATE);

		((TextView) findViewById(R.id.textView2)).setText(getString(R.string.collapse_btn_tishi, appLabel()));
		patternLayout = findViewById(R.id.collapse_layout);
		new GraphicLockView(this, patternLayout) {
			@Override
			public boolean checkPassword(String pass) {
				if (collapsePassword.length() > 0 && collapsePassword.equals(pass)) {
					unlock();
					return true;
				}
				return false;
			}
		};

		View okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the chat app locked behind the home screen.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(home);
				MyApplication.isLockShowing = false;
				finish();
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

	private void unlock() {
		if (lockService != null) {
			try {
				lockService.markAppUnlocked(packageName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		MyApplication.isLockShowing = false;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(connection);
	}
}
