package com.veltanor.channellock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.veltanor.channellock.service.ILockService;
import com.veltanor.channellock.service.LockWechatService;

/**
 * A lock screen's binding to the lock service, made with the screen: a right entry reports the
 * locked package unlocked, leaving goes to the home screen. Either way the screen closes.
 */
class LockScreenConnection implements ServiceConnection {
	private final Activity screen;
	/** Null until connected and after a disconnect; an unlock then only closes the screen. */
	private ILockService lockService;

	LockScreenConnection(Activity screen) {
		this.screen = screen;
		screen.bindService(new Intent(screen, LockWechatService.class), this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		lockService = ILockService.LockServiceStub.asInterface(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		lockService = null;
	}

	/** Reports the package unlocked, then closes the screen so it shows. */
	void unlock(String packageName) {
		try {
			if (lockService != null) {
				lockService.markAppUnlocked(packageName);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		MyApplication.isLockShowing = false;
		screen.finish();
	}

	/** Leaves to the home screen, the locked app still locked behind it. */
	void goHome() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		screen.startActivity(home);
		MyApplication.isLockShowing = false;
		screen.finish();
	}

	void unbind() {
		screen.unbindService(this);
	}
}
