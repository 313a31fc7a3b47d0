/*
 * Keeps a list of locked packages, each with a lock state, and raises a lock screen when one comes
 * to the front. onCreate fills the list and starts a RunningTaskMonitor thread that polls the top
 * task and moves those states, plus a timer that flushes tracked events; onStartCommand rereads
 * switches, delay level and lock type from preferences and rebuilds the three lock-screen intents.
 * Binder clients call the same list methods. An optional delay alarm keeps the default package
 * unlocked for delayMillis after it leaves the front, and the alarm hub's callback then relocks
 * it. onDestroy ends the loop, alarm and timer.
 */
package com.veltanor.channellock.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.veltanor.channellock.CollapseActivity;
import com.veltanor.channellock.FigPrintActivity;
import com.veltanor.channellock.UnLockPwdActivity;
import com.veltanor.channellock.advertisement.AlarmDelayHandler;
import com.veltanor.channellock.advertisement.EventTracker;
import com.veltanor.channellock.core.AppCallbacks;
import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.channellock.broad.AlarmeDelayReceiver;
import com.veltanor.utils.Logger;
import com.veltanor.utils.PrefsHelper;
import com.veltanor.utils.observer.ChangeNotifier;
import com.veltanor.utils.observer.ChangeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockWechatService extends Service implements ChangeObserver {
	final String TAG = LockWechatService.class.getSimpleName();

	Intent unlockIntent;
	Intent collapseIntent;
	Intent figPrintIntent;

	ActivityManager activityManager;

	Context appContext;
	Bundle taskExtras;

	String packageName;

	/**
	 * One lock record per package; state moves from STATE_LOCKED to STATE_ACTIVE when a lock
	 * screen is raised, to STATE_UNLOCKED through markAppUnlocked, to STATE_PENDING while the
	 * delay alarm runs after the app leaves the front, and back to STATE_LOCKED when the alarm
	 * fires or the app is relocked.
	 */
	class LockedApp {
		public String packageName;

		public static final int STATE_LOCKED = 0x100;
		public static final int STATE_UNLOCKED = 0x200;
		public static final int STATE_ACTIVE = 0x300;
		public static final int STATE_PENDING = 0x400;

		public int state;

		private LockedApp() {
		}
	}

	/**
	 * Shared by the monitor thread, binder threads and ServiceLockListener; the list is walked and
	 * changed under synchronized (lockedApps) by these callers.
	 */
	List<LockedApp> lockedApps;

	int lockType;
	/**
	 * Cleared by onDestroy and onStopMonitor to end the monitor loop after its current sleep; set
	 * again by initialize and onStartMonitor.
	 */
	volatile boolean running = true;
	/** The monitor thread that polls; one that an earlier start left behind ends its loop. */
	volatile Thread monitorThread;
	/** Both switches are on; a binding keeps the service alive after stopSelf, so the monitor reads this. */
	volatile boolean locking;

	private boolean settingsProtected;

	private ChangeNotifier observerHub;

	private LockConfig lockConfig;

	private PrefsHelper prefs;

	private boolean serviceStartPending;

	public void onCreate() {
		// initialize must come first: it sets activityManager, prefs and lockedApps, which
		// checkTopTask and the monitor thread read at once.
		initialize();

		initHelpers();
		// 初始化当前顶层activity
		checkTopTask();
		startMonitorThread();

		EventTracker.getInstance(appContext).track(7);

		// 并启动计时器
		stopLockTimer();
		// Stopping first drops any earlier Timer and task, since Timer.schedule refuses a task
		// that was already scheduled or cancelled; startLockTimer then makes fresh ones.
		startLockTimer();

	}

	private final LockBinder binder = new LockBinder();

	public IBinder onBind(Intent intent) {
		return binder;
	}

	private class LockBinder extends ILockService.LockServiceStub {
		@Override
		public void addLockedApp(String packageName) throws RemoteException {
			LockWechatService.this.addLockedApp(packageName);
		}

		@Override
		public void removeLockedApp(String packageName) throws RemoteException {
			LockWechatService.this.removeLockedApp(packageName);
		}

		@Override
		public void markAppUnlocked(String packageName) throws RemoteException {
			LockWechatService.this.markAppUnlocked(packageName);

		}

		@Override
		public void markTaskActive() throws RemoteException {
			LockWechatService.this.markTaskActive();
		}

		@Override
		public void destroyDelayAlarm() throws RemoteException {
			LockWechatService.this.destroyDelayAlarm();
		}

		@Override
		public void openDelayAlarm(int milliSec) throws RemoteException {
			LockWechatService.this.openDelayAlarm(milliSec);
		}

		@Override
		public void changeDelayAlarm(int milliSec) throws RemoteException {
			LockWechatService.this.changeDelayAlarm(milliSec);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 如果加锁开关打开就启动监听服务
		boolean switchOn = prefs.getBoolean(lockConfig.getProtectKey(), true);
		// Example: service switch true and protect key missing gives locking true; service switch
		// missing gives locking false and the service calls stopSelf.
		locking = prefs.getBoolean(lockConfig.getServiceSwitchKey(), false) && switchOn;
		if (!prefs.getBoolean(lockConfig.getServiceSwitchKey(), false) || !switchOn) {
			stopSelf();
		}

		// serviceStartPending is set only in initialize, so events 28 and 29 are tracked at most
		// once per service instance, on the first start that carries an intent; a sticky restart
		// with a null intent leaves it pending.
		if (serviceStartPending && intent != null) {
			int intExtra = intent.getIntExtra("SERVICE_START", 0);
			if (intExtra == 29) {

				EventTracker.getInstance(appContext).track(29);

			} else if (intExtra == 28) {
				EventTracker.getInstance(appContext).track(28);

			}
			serviceStartPending = false;
		}

		// 添加设置包防护
		settingsProtected = prefs.getBoolean(lockConfig.getOpenSettingsKey(),
				false);
		// Settings is added or removed on every start, so toggling the preference takes effect on
		// the next start command; addLockedApp ignores a duplicate.
		if (settingsProtected) {
			addLockedApp("com.android.settings");
		} else {
			removeLockedApp("com.android.settings");
		}

		delayAlarmEnabled = prefs.getBoolean(lockConfig.getDelayEnabledKey(), false);

		// 变更延迟时间
		int delayLevel = prefs.getInt(lockConfig.getDelayLevelKey(), 0);
		// An index past the end of delayValues keeps the previous delayMillis, which is 0 on the
		// first start.
		if (delayLevel < lockConfig.delayValues.length) {
			delayMillis = lockConfig.delayValues[delayLevel];
		}

		lockType = prefs.getInt(lockConfig
				.lockTypeKey(), lockConfig.defaultLockType);

		// The intents are rebuilt on each start; RunningTaskMonitor adds the package and class
		// extras to them just before starting one.
		unlockIntent = new Intent();
		unlockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DialogHelper.prepareIntent(unlockIntent);
		unlockIntent.setClassName(getPackageName(),
				UnLockPwdActivity.class.getName());

		collapseIntent = new Intent();
		collapseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DialogHelper.prepareIntent(collapseIntent);
		collapseIntent.setClassName(getPackageName(),
				CollapseActivity.class.getName());

		figPrintIntent = new Intent();
		figPrintIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DialogHelper.prepareIntent(figPrintIntent);
		figPrintIntent.setClassName(getPackageName(),
				FigPrintActivity.class.getName());

		// START_STICKY asks the system to recreate the service after it is killed, calling
		// onStartCommand again, possibly with a null intent.
		return START_STICKY;
	}

	public LockWechatService() {
	}

	public void initialize() {
		appContext = this;
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// Get our singleton instance
		lockConfig = LockConfig.getInstance();

		prefs = PrefsHelper.getInstance(this);

		running = true;
		serviceStartPending = true;

		taskExtras = new Bundle();
		packageName = appContext.getPackageName();

		observerHub = AlarmDelayHandler.getInstance();
		observerHub.addObserver(this);

		lockedApps = new ArrayList<LockWechatService.LockedApp>();

		// 配置中指定了加锁包名时替换默认包名
		String lockPackage = lockConfig.getLockPackage(this);
		if (!TextUtils.isEmpty(lockPackage)) {
			wechatPackage = lockPackage;
		}

		addLockedApp(wechatPackage);

		// Android 4.2 及以下作为前台服务运行
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			startForeground(273, new Notification());
		}

	}

	private void initHelpers() {
		DialogHelper.init(getApplicationContext());

		initScreenMonitor();
	}

	private AppCallbacks screenMonitor;

	private void initScreenMonitor() {
		screenMonitor = new AppCallbacks(appContext);
		screenMonitor.setListener(new ServiceLockListener(this));
	}

	private void checkTopTask() {
		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(1);
		if (tasks != null && tasks.size() > 0) {
			String pkgName = tasks.get(0).topActivity.getPackageName();
			// If the default package is already on top when the service starts, it is marked
			// unlocked so the first monitor pass leaves it alone instead of raising a lock screen.
			if (pkgName.equals(wechatPackage)) {
				markAppUnlocked(pkgName);
			}
		}
	}

	/**
	 * 监控前台应用的线程Handler
	 */
	final void startMonitorThread() {
		monitorThread = new Thread(new RunningTaskMonitor(this));
		monitorThread.start();
	}

	String wechatPackage = "com.xiaomi.channel";
	boolean delayAlarmEnabled;
	private final int stateIdle = 0;
	private final int stateDelay = 1;
	private final int stateLock = 2;
	private final int stateRelock = 3;
	private final String alarmPackageKey = "alram_package";
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	private int delayMillis;

	@SuppressWarnings({ "unused", "deprecation" })
	final void createAlarm(String lockedPackage) {

		Logger.debug(TAG, "createAlarm");

		Intent serviceIntent = new Intent(appContext, AlarmeDelayReceiver.class);
		serviceIntent.putExtra(alarmPackageKey, lockedPackage);

		// Same request code, same target and flags 0 make repeated calls return the same
		// PendingIntent, so set replaces any alarm still waiting rather than adding a second one.
		alarmIntent = PendingIntent.getBroadcast(appContext, stateDelay,
				serviceIntent, 0);

		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 设置一个延迟启动锁屏
		alarmManager.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + delayMillis, alarmIntent);

	}

	/**
	 * locked apps
	 */
	public void addLockedApp(String packageName) {
		// Matches by equals on the name, so adding a listed package again does nothing and its
		// current state is kept.
		synchronized (lockedApps) {
			boolean exists = false;
			for (LockedApp app : lockedApps) {
				if (packageName.equals(app.packageName)) {
					exists = true;
				}
			}

			if (!exists) {
				LockedApp newLock = new LockedApp();
				newLock.packageName = packageName;

				newLock.state = LockedApp.STATE_LOCKED;
				lockedApps.add(newLock);
			}
		}
	}

	public void removeLockedApp(String packageName) {
		synchronized (lockedApps) {

			// Remove the app by package name
			for (LockedApp app : lockedApps) {
				if (packageName.equals(app.packageName)) {
					// Removing inside the for-each works only because the loop breaks at once;
					// continuing would throw ConcurrentModificationException.
					lockedApps.remove(app);
					break;
				}
			}
		}
	}

	public void markAppUnlocked(String packageName) {

		// Find app by package name and change state from locked to unlocked
		synchronized (lockedApps) {
			for (LockedApp app : lockedApps) {
				if (packageName.equals(app.packageName)) {
					app.state = LockedApp.STATE_UNLOCKED;
					break;
				}
			}
		}
	}

	public void markTaskActive() {

		// Mark the first unlocked app as active
		synchronized (lockedApps) {
			for (LockedApp app : lockedApps) {
				if (app.state == LockedApp.STATE_UNLOCKED) {
					app.state = LockedApp.STATE_ACTIVE;
					break;
				}
			}
		}
	}

	@Override
	public void onObserverChange(Object data) {
		Logger.info(TAG, "onObserChange");

		if (data != null && data instanceof Intent) {
			String alarmPackage = ((Intent) data).getStringExtra(alarmPackageKey);

			synchronized (lockedApps) {
				for (LockedApp app : lockedApps) {
					if (alarmPackage.equals(app.packageName)) {
						app.state = LockedApp.STATE_LOCKED;
						break;
					}

				}
			}

		}

		// Cancelled for any callback, which also clears alarmManager and alarmIntent so
		// changeDelayAlarm no longer reschedules.
		cancelDelayAlarm();

	}

	final void cancelDelayAlarm() {
		if (alarmManager != null && alarmIntent != null) {
			Logger.debug(TAG, "cancleDelayAlarm");

			alarmManager.cancel(alarmIntent);

			alarmManager = null;
			alarmIntent = null;

		}
	}

	private void destroyDelayAlarm() {
		Logger.debug(TAG, "DestroyDelayAlarm");

		if (alarmManager != null && alarmIntent != null) {
			alarmManager.cancel(alarmIntent);

			alarmManager = null;
			alarmIntent = null;
		}

		// Besides cancelling, this turns the delay off and relocks the default package at once.
		delayAlarmEnabled = false;

		synchronized (lockedApps) {
			for (LockedApp app : lockedApps) {
				if (app.packageName.equals(wechatPackage)) {
					app.state = LockedApp.STATE_LOCKED;
					break;
				}
			}
		}

	}

	private void openDelayAlarm(int milliSec) {

		Logger.debug(TAG, "openDelayAlarm = " + milliSec);

		// Only enables the delay; no alarm is set until the monitor sees the default package leave
		// the front while unlocked.
		delayAlarmEnabled = true;
		delayMillis = milliSec;
	}

	private void changeDelayAlarm(int milliSec) {

		Logger.debug(TAG, "changeLockDelayAlarm = " + milliSec);

		delayMillis = milliSec;

		if (alarmManager != null && alarmIntent != null) {
			// 已有延迟闹钟时按新的延迟时间重新设置
			createAlarm(wechatPackage);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			stopForeground(true);
		}
		running = false;

		if (observerHub != null) {
			observerHub.removeObserver(this);
		}

		if (screenMonitor != null) {
			screenMonitor.release();
		}

		cancelDelayAlarm();

		stopLockTimer();
	}

	private TimerTask lockTimerTask = null;
	private Timer lockTimer = null;

	private void startLockTimer() {
		if (lockTimer == null) {
			lockTimer = new Timer();
		}

		if (lockTimerTask == null) {
			lockTimerTask = new LockTimerTask(this);
		}

		if (lockTimer != null && lockTimerTask != null) {
			if (Logger.isDebug()) {
				// Debug builds flush every 60000 ms, one minute, after a first wait of the same
				// length; otherwise every 300000 ms, five minutes.
				lockTimer.schedule(lockTimerTask, 60000L,
						60000L);
			} else {
				lockTimer.schedule(lockTimerTask, 300000L,
						300000L);
			}
		}
	}

	private void stopLockTimer() {
		if (lockTimer != null) {
			lockTimer.cancel();
			lockTimer = null;
		}

		if (lockTimerTask != null) {
			lockTimerTask.cancel();
			lockTimerTask = null;
		}
	}

}
