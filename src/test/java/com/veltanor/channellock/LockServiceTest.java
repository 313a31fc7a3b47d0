/*
 * Drives LockWechatService and its unlock screens through Robolectric with real time passing:
 * tests set the front package, wait for the service's monitor thread to start an activity, and
 * build that activity from the intent to enter codes, patterns or answers. Before each test a
 * digit password 1234 is saved, with the service switch on and home in front; After destroys the
 * service and waits for its threads. Other tests cover the binder proxy and stub, the delay alarm,
 * screen on and off broadcasts, and the reset through the protection question.
 */
package com.veltanor.channellock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veltanor.channellock.core.LockConfig;
import com.veltanor.channellock.service.ILockService;
import com.veltanor.channellock.service.LockWechatService;
import com.veltanor.utils.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The lock service with its monitor thread and the unlock screen, joined as the app joins them:
 * the task in front comes from ShadowActivityManager, the monitor polls it every 150 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
	/**
	 * The chat app that gets locked, system settings, which locks only while settings protection
	 * is on, and the launcher used as a neutral front app.
	 */
	static final String CHAT = "com.xiaomi.channel", SETTINGS = "com.android.settings", HOME = "com.android.launcher";
	/**
	 * Index i holds the key for digit i, so '0' maps to tv_0.
	 */
	static final int[] DIGITS = { R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5,
			R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9 };
	final Application app = RuntimeEnvironment.getApplication();
	final PrefsHelper prefs = PrefsHelper.getInstance(app);
	final LockConfig keys = LockConfig.getInstance();
	ServiceController<LockWechatService> controller;

	@Before
	public void passwordSaved() {
		prefs.put(keys.digitalPasswordKey(), "1234");
		prefs.put(keys.getServiceSwitchKey(), true);
		// With home in front, no lock is due until a test puts the chat app up.
		front(HOME);
	}

	@After
	public void stopService() throws Exception {
		if (controller != null) {
			controller.destroy();
			Thread.sleep(500);
		}
	}

	/** Makes pkg the task in front, as the monitor reads it. */
	static void front(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		// Replacing the whole task list with one task makes pkg the top, and only, running task.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	ILockService start() {
		// The start ids count up: 1 here, then 2 and 3 for later starts in a test.
		controller = Robolectric.buildService(LockWechatService.class).create().startCommand(0, 1);
		// Any bindService from the app, such as the main screen's, now connects to this same
		// service.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, LockWechatService.class), controller.get().onBind(null));
		// The returned interface calls into the running service's binder.
		return ILockService.LockServiceStub.asInterface(controller.get().onBind(null));
	}

	/** The next lock screen the monitor raises within ms, else null. */
	Intent raised(long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
			// Each round first runs main-thread work posted by the service, then checks for a
			// started activity.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		return null;
	}

	/** Puts pkg in front after the monitor had a pass with nothing pending. */
	Intent after(String pkg, long ms) throws Exception {
		// 400 ms covers at least two of the monitor's polls with the old front task; the clear
		// then drops anything those polls started.
		Thread.sleep(400);
		shadowOf(app).clearNextStartedActivities();
		front(pkg);
		return raised(ms);
	}

	UnLockPwdActivity screen(Intent lock, String digits) {
		// The app's own package is put in front, as it is while a lock screen shows.
		front(app.getPackageName());
		UnLockPwdActivity screen = Robolectric.buildActivity(UnLockPwdActivity.class, lock).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		for (char c : digits.toCharArray()) {
			// '0' - '0' is 0, so each character picks its digit key.
			screen.findViewById(DIGITS[c - '0']).performClick();
		}
		return screen;
	}

	@Test
	public void chatAsksPasswordRightOneUnlocksUntilItLeaves() throws Exception {
		start();
		Intent lock = after(CHAT, 2000);
		assertEquals(UnLockPwdActivity.class.getName(), lock.getComponent().getClassName());
		// The intent names the locked package in the PackageName extra.
		assertEquals(CHAT, lock.getStringExtra("PackageName"));

		// A wrong four-digit code keeps the screen open and shows the mismatch toast, and the chat
		// stays locked.
		UnLockPwdActivity wrong = screen(lock, "1111");
		assertFalse(wrong.isFinishing());
		assertEquals(app.getString(R.string.pwd_need_match), ShadowToast.getTextOfLatestToast());
		assertNotNull(after(CHAT, 2000));

		// After 987 and one backspace, 98 is left; stdout is captured to check that the backspace
		// prints none of the digits entered.
		UnLockPwdActivity right = screen(lock, "987");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			right.findViewById(R.id.tv_ht).performClick();
		} finally {
			System.setOut(out);
		}
		assertFalse("a backspace prints no part of the code", printed.toString().contains("98"));
		// Two more backspaces take 98 down to empty, and then 1234 unlocks.
		for (int key : new int[] { R.id.tv_ht, R.id.tv_ht, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4 }) {
			right.findViewById(key).performClick();
		}
		assertTrue(right.isFinishing());
		// Once unlocked, the chat stays open for 700 ms; after home has been in front, returning
		// to the chat locks it again.
		assertNull(after(CHAT, 700));
		front(HOME);
		assertNotNull(after(CHAT, 2000));
	}

	@Test
	public void nothingLocksUntilAPasswordIsSavedThoughTheMainScreenHoldsTheService() throws Exception {
		// With an empty password and the switch off, the main screen still starts and binds the
		// service, which stops itself, and the chat is not locked.
		prefs.put(keys.digitalPasswordKey(), "");
		prefs.put(keys.getServiceSwitchKey(), false);
		MainScreenTest.start();
		// The service is built from the intent the main screen started.
		controller = Robolectric.buildService(LockWechatService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertNull(after(CHAT, 700));

		front(app.getPackageName());
		// Entering 1234 twice on the password screen saves it, and the start command it sends is
		// then delivered, which turns locking on.
		Activity set = SetPasswordTest.changePsw(keys.digitalLockType);
		SetPasswordTest.type(set, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4);
		SetPasswordTest.type(set, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4);
		controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals(UnLockPwdActivity.class.getName(), after(CHAT, 2000).getComponent().getClassName());
	}

	@Test
	public void rightPatternUnlocksAfterTheFingerLifts() {
		prefs.put(keys.lockTypeKey(), keys.graphicLockType);
		// Pattern "125" is the dots 1, 2 and 5, which are circle_0, circle_1 and circle_4, with
		// the last repeated for the UP.
		prefs.put(keys.graphicPasswordKey(), "125");
		UnLockPwdActivity screen = screen(new Intent().putExtra("PackageName", CHAT), "");
		View pad = screen.findViewById(R.id.imgView);
		int[] dots = { R.id.circle_0, R.id.circle_1, R.id.circle_4, R.id.circle_4 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < dots.length; i++) {
			View dot = screen.findViewById(dots[i]);
			int[] at = new int[2];
			dot.getLocationOnScreen(at);
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], at[0] + dot.getWidth() / 2, at[1] + dot.getHeight() / 2, 0));
		}
		// The screen finishes only after the delayed pattern check: not at once, but within 500
		// ms.
		assertFalse(screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void protectSettingsSwitchDecidesWhetherSettingsLocks() throws Exception {
		// The fragment is never attached; its context, prefs and keys fields are set by hand so
		// the listener can use them.
		LockChatFragment main = new LockChatFragment();
		main.context = app;
		main.prefs = prefs;
		main.settingKeys = keys;
		OpenSettingsSwitchListener protectSettings = new OpenSettingsSwitchListener(main);
		start();
		// Turning protection on starts the service, and delivering that start makes settings lock.
		protectSettings.onCheckedChanged(null, true);
		assertEquals(LockWechatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		controller.startCommand(0, 2);
		assertNotNull(after(SETTINGS, 2000));

		// After protection is off and a start is delivered again, settings in front raises
		// nothing.
		protectSettings.onCheckedChanged(null, false);
		controller.startCommand(0, 3);
		// Home comes first, so settings counts as newly in front.
		front(HOME);
		assertNull(after(SETTINGS, 700));
	}

	@Test
	public void delayRelocksALeftChatOnlyWhenTheAlarmFires() throws Exception {
		// This test shows delay level 1 as a 15 s re-lock delay.
		prefs.put(keys.getDelayEnabledKey(), true);
		prefs.put(keys.getDelayLevelKey(), 1);
		// Marking the chat unlocked while the delay is on schedules an alarm.
		start().markAppUnlocked(CHAT);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		Thread.sleep(400);
		// Robolectric's SystemClock does not advance with Thread.sleep, so the trigger equals now
		// plus 15000 exactly.
		assertEquals(SystemClock.elapsedRealtime() + 15000, alarms.peekNextScheduledAlarm().triggerAtTime);
		// Until the alarm fires, the chat stays unlocked even after leaving and coming back.
		assertNull(after(CHAT, 700));

		front(HOME);
		Thread.sleep(400);
		// Firing the alarm by hand ends the grace period, and the chat then locks again.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(after(CHAT, 2000));
	}

	/** Live threads that run code of the class named. */
	static long threads(String className) {
		// A thread counts if a class whose name ends with className appears anywhere in its stack
		// at the moment of the call.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().endsWith(className))).count();
	}

	@Test
	public void screenOffRelocksAndEndsTheMonitorScreenOnRestartsIt() throws Exception {
		// The counts are taken before start, so the checks below are relative to threads that
		// earlier tests may have left.
		long monitors = threads(".RunningTaskMonitor"), timers = threads(".TimerThread");
		ILockService service = start();
		front(app.getPackageName());
		Thread.sleep(300);
		service.markAppUnlocked(CHAT);
		assertNull(after(CHAT, 500));
		// Screen off re-locks the unlocked chat and stops the monitor, so with the chat still in
		// front no lock appears while the screen is off.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(after(CHAT, 700));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Screen on restarts the monitor, which finds the chat in front and, as the unlock was
		// cleared, raises the lock.
		assertNotNull(raised(2000));

		// off and on while the monitor sleeps: one thread polls on
		front(HOME);
		// Drains any start still pending from the switch to home.
		raised(300);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertNull(raised(400));
		// There must be exactly one more monitor thread than before start, so the quick off and on
		// must not leave two polling.
		assertEquals(monitors + 1, threads(".RunningTaskMonitor"));
		controller.destroy();
		controller = null;
		Thread.sleep(500);
		// After destroy and a wait, the monitor and timer threads the service started are gone.
		assertEquals(monitors, threads(".RunningTaskMonitor"));
		assertEquals(timers, threads(".TimerThread"));
	}

	@Test
	public void proxyAndStubCarryEachCall() throws Exception {
		final StringBuilder calls = new StringBuilder();
		// A stub that records each call as text, so the order and arguments can be checked in one
		// assert.
		final ILockService.LockServiceStub stub = new ILockService.LockServiceStub() {
			public void addLockedApp(String p) { calls.append("add " + p + ";"); }
			public void removeLockedApp(String p) { calls.append("remove " + p + ";"); }
			public void markAppUnlocked(String p) { calls.append("unlocked " + p + ";"); }
			public void markTaskActive() { calls.append("active;"); }
			public void destroyDelayAlarm() { calls.append("destroy;"); }
			public void openDelayAlarm(int ms) { calls.append("open " + ms + ";"); }
			public void changeDelayAlarm(int ms) { calls.append("change " + ms + ";"); }
		};
		// A plain Binder carries no local interface, so asInterface has to return a proxy that
		// parcels each call, and the stub unparcels it in transact.
		ILockService proxy = ILockService.LockServiceStub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		});
		assertNotSame(stub, proxy);
		proxy.addLockedApp("a");
		proxy.removeLockedApp("b");
		proxy.markAppUnlocked("c");
		proxy.markTaskActive();
		proxy.destroyDelayAlarm();
		proxy.openDelayAlarm(5000);
		proxy.changeDelayAlarm(15000);
		// Order and arguments survive the round trip for all seven methods.
		assertEquals("add a;remove b;unlocked c;active;destroy;open 5000;change 15000;", calls.toString());
	}

	@Test
	public void forgotPasswordRightAnswerResetsWrongOneDoesNot() throws Exception {
		// Question 2 with the answer Paris, so the dialog must show the text of question 2.
		prefs.put(keys.protectionQuestionKey(), 2);
		prefs.put(keys.protectionAnswerKey(), "Paris");
		UnLockPwdActivity screen = screen(new Intent().putExtra("PackageName", CHAT), "");
		screen.findViewById(R.id.forget_pwd_text).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.psw_protection_question_2),
				((TextView) dialog.findViewById(R.id.pwd_protect_qus_text)).getText().toString());

		((TextView) dialog.findViewById(R.id.pwd_edit_text)).setText("London");
		// A wrong answer shows the error toast and leaves the password at 1234.
		dialog.findViewById(R.id.surce_text).performClick();
		assertEquals(app.getString(R.string.pwd_protect_wrong), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", prefs.get(keys.digitalPasswordKey(), ""));

		((TextView) dialog.findViewById(R.id.pwd_edit_text)).setText("Paris");
		// The right answer clears the password, turns the service switch off, and closes both the
		// dialog and the lock screen.
		dialog.findViewById(R.id.surce_text).performClick();
		assertEquals("", prefs.get(keys.digitalPasswordKey(), "x"));
		assertFalse(prefs.get(keys.getServiceSwitchKey(), true));
		assertFalse(dialog.isShowing());
		assertTrue(screen.isFinishing());
	}
}
