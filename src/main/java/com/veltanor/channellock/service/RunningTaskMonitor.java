/*
 * Runs on the service's monitor thread and compares the top task's package with the service's
 * locked-app list on each pass. When locking is on and the front app is not this app, it walks the
 * list under its lock, relocking entries that left the front, starting the delay alarm for the
 * default package, and choosing one action for the front app's entry. Action 2 marks that entry
 * active and starts one of the service's three lock-screen intents with the package and class as
 * extras; action 3 cancels the pending delay alarm.
 */
package com.veltanor.channellock.service;

import android.app.ActivityManager;

import com.veltanor.channellock.MyApplication;
import com.veltanor.channellock.advertisement.EventTracker;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.utils.Logger;

import java.util.List;

/**
 * Polls the top task every 150 ms while service.running is true and its thread is the service's
 * monitorThread; after raising a lock screen it waits a further 300 ms.
 */
class RunningTaskMonitor implements Runnable {

	final LockWechatService service;

	RunningTaskMonitor(LockWechatService service) {
		this.service = service;
	}

	@Override
	public void run() {

		while (service.running && service.monitorThread == Thread.currentThread()) {

			List<ActivityManager.RunningTaskInfo> tasks = service.activityManager.getRunningTasks(1);
			if (tasks != null && tasks.size() > 0) {
				String packageName = tasks.get(0).topActivity.getPackageName();
				String className = tasks.get(0).topActivity.getClassName();

				// Nothing is checked while this app itself is on top, so its own lock screen never
				// relocks anything.
				if (service.locking && !(service.packageName.equals(packageName))) {
					// This app's activities are closed whenever another app comes forward, except
					// on the two device-admin screens.
					if(!className.equals("com.android.settings.DeviceAdminAdd") && !className.equals("com.android.settings.MiuiDeviceAdminAdd")){
					MyApplication.getInstance().closeActivities();
					}					int action  = 0;	
					
					// 当前前台应用对应的加锁记录
					LockWechatService.LockedApp markLockedApp = null;

					synchronized (service.lockedApps) {
						for (LockWechatService.LockedApp app : service.lockedApps) {
							int state = app.state;
							if (app.packageName.equals(packageName)) {
								// On a device-admin screen the walk stops here, leaving action at
								// 0 and the remaining entries untouched.
								if (className.equals("com.android.settings.DeviceAdminAdd") || className.equals("com.android.settings.MiuiDeviceAdminAdd")) {
									break;
								}
								markLockedApp = app;

								// Example: STATE_UNLOCKED gives action 1 and nothing is raised;
								// STATE_PENDING means the app came back within the delay, so it
								// turns unlocked and action 3 cancels the alarm; STATE_ACTIVE and
								// STATE_LOCKED both give action 2.
								if (state == LockWechatService.LockedApp.STATE_UNLOCKED) {
									action = 1;
									continue;
								}

								if (state == LockWechatService.LockedApp.STATE_PENDING) {
									action = 3;
									app.state = LockWechatService.LockedApp.STATE_UNLOCKED;
									continue;
								}

								if (state == LockWechatService.LockedApp.STATE_ACTIVE) {
									action = 2;
									continue;
								}

								action = 2;
								continue;
							} else if (app.packageName.equals(service.wechatPackage) && service.delayAlarmEnabled) {
								if (state == LockWechatService.LockedApp.STATE_UNLOCKED) {
									app.state = LockWechatService.LockedApp.STATE_PENDING;
									service.createAlarm(service.wechatPackage);
								}
							} else {
								// Any other entry not on top is relocked at once, so leaving an
								// unlocked app locks it again.
								app.state = LockWechatService.LockedApp.STATE_LOCKED;

							}
						}
					}// End Synchronized


					// 判定 0 无操作，1 不处理，2 拉起activity，3 判定常态，清除提前提醒
					if (action == 3) {
						service.cancelDelayAlarm();
					} else if (action == 0 || action == 1) {

					} else if (action == 2) {
						if(markLockedApp!=null){
							markLockedApp.state = LockWechatService.LockedApp.STATE_ACTIVE;	
						}						
						
						Logger.info(service.TAG, "topPckageName = " + packageName);

						// Adding PackageName to a bundle and pass to intent as
						// extras
						service.taskExtras.putString("PackageName", packageName);
						service.taskExtras.putString("ClassName", className);

						MyApplication.isLockShowing = true;

						try {
							// The collapse and fingerprint types pick another screen only for the default package;
							// every other package gets the password screen.
							if (packageName.equals(service.wechatPackage)	&& service.lockType == LockConfig.getInstance().collapseLockType) {
								service.collapseIntent.putExtras(service.taskExtras);

								EventTracker.getInstance(service.appContext)
										.track(65);
																service.startActivity(service.collapseIntent);
							} else if (packageName.equals(service.wechatPackage) && service.lockType == LockConfig.getInstance().fingerprintLockType) {
								service.figPrintIntent.putExtras(service.taskExtras);

								EventTracker.getInstance(service.appContext)
										.track(20);
																service.startActivity(service.figPrintIntent);
							} else {
								service.unlockIntent.putExtras(service.taskExtras);

								service.startActivity(service.unlockIntent);
								
							}

							Thread.sleep(300L);

						} catch (Exception ex) {
							ex.getStackTrace();
						}

					}

				}
			}
			try {
				Thread.sleep(150L);
			} catch (Exception ex) {
				ex.getStackTrace();
			}
		}
	}
}
