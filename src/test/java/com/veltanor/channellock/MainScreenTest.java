/*
 * Drives the main lock screen through Robolectric the way a user would. start() opens the
 * launcher, forwards its intent to LockChatActivity, and each test then clicks views and checks
 * toasts, dialogs, started or bound services and the stored preferences. Tests share the
 * application's preference store through prefs, with key names from the LockConfig singleton, so a
 * setting changed by a click can be read back directly. MenuSetupTest reuses start, click and
 * text, so their idling matters to both files.
 */
package com.veltanor.channellock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltanor.channellock.broad.AntiUninstallReceiver;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.channellock.service.ILockService;
import com.veltanor.channellock.service.LockWechatService;
import com.veltanor.channellock.ui.LaunchActivity;
import com.veltanor.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** LockChatFragment's switches, the tips dialog and back, in LockChatActivity as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Only supplies key names; the values themselves are read through prefs.
	 */
	static final LockConfig KEYS = LockConfig.getInstance();
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication shadowApp = shadowOf(app);
	/**
	 * The tests assert through this store right after clicks, so it must be the one the activity
	 * writes to.
	 */
	final PrefsHelper prefs = PrefsHelper.getInstance(app);

	/**
	 * Builds the screen with the exact intent LaunchActivity started, so any extras the launcher
	 * adds reach LockChatActivity. Idling afterwards runs work posted during setup before the
	 * caller asserts.
	 */
	static ActivityController<LockChatActivity> start() {
		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		ActivityController<LockChatActivity> c = Robolectric.buildActivity(LockChatActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/**
	 * The idle after the click runs whatever the click posted to the main looper; without it,
	 * those results would still be pending at the assertion.
	 */
	static void click(LockChatActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(LockChatActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tipsShowOnFirstOpenOnlyAndTheirButtonCloses() {
		start();
		// After a first start, the latest dialog is the tips dialog.
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(tips.isShowing());
		tips.findViewById(R.id.surce_text_layout).performClick();
		assertFalse(tips.isShowing());
		// A second screen over the same stored state must not show the tips again: the count of
		// dialogs shown during the whole test stays at one.
		start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void protectionRunsTheServiceAndIsKept() {
		ActivityController<LockChatActivity> c = start();
		LockChatActivity a = c.get();
		// Opening the screen both starts and binds the lock service, once each.
		assertEquals(LockWechatService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowApp.getBoundServiceConnections().size());
		assertEquals(app.getString(R.string.text_protect_open), text(a, R.id.protect_text));

		// Switching protection off must undo both, with one unbind and one stop, and it disables
		// the settings row.
		click(a, R.id.protect_btn);
		assertEquals(1, shadowApp.getUnboundServiceConnections().size());
		assertEquals(LockWechatService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertEquals(app.getString(R.string.text_protect_colss), text(a, R.id.protect_text));
		assertFalse(a.findViewById(R.id.open_settings).isEnabled());

		// recreate rebuilds the activity, so the switch and row can only come back off from stored
		// state.
		c.recreate();
		assertFalse(((SwitchButton) c.get().findViewById(R.id.protect)).isChecked());
		assertFalse(c.get().findViewById(R.id.open_settings).isEnabled());
	}

	@Test
	public void protectSettingsIsRefusedWhileProtectionIsOff() {
		LockChatActivity a = start().get();
		click(a, R.id.protect_btn);
		// With protection off, the settings click gives a toast and leaves the setting false.
		click(a, R.id.open_settings_btn);
		assertEquals(app.getString(R.string.open_protect_app), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean(KEYS.getOpenSettingsKey(), false));

		click(a, R.id.protect_btn);
		// Drops the start caused by switching back on, so the next check sees only the one the
		// settings click causes.
		shadowApp.clearStartedServices();
		click(a, R.id.open_settings_btn);
		assertTrue(prefs.getBoolean(KEYS.getOpenSettingsKey(), false));
		assertEquals(LockWechatService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void uninstallProtectionAsksForDeviceAdminAndFollowsIt() {
		ActivityController<LockChatActivity> c = start();
		LockChatActivity a = c.get();
		ComponentName admin = new ComponentName(a, AntiUninstallReceiver.class);
		// The click does not flip the switch itself; it asks the system for device-admin consent
		// naming AntiUninstallReceiver.
		click(a, R.id.anti_uninstall_btn);
		Intent consent = shadowOf(a).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, consent.getAction());
		assertEquals(admin, consent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		SwitchButton uninstall = (SwitchButton) a.findViewById(R.id.anti_uninstall);
		// The switch follows whether the receiver is an active admin and is read again on resume:
		// it stays off until the device policy shadow marks it active, then the next pause/resume
		// shows it on.
		c.pause().resume();
		assertFalse(uninstall.isChecked());
		shadowOf((DevicePolicyManager) a.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		c.pause().resume();
		assertTrue(uninstall.isChecked());
	}

	/** The lock service as the binder hands it out; it keeps the delay calls. */
	static class DelayRecorder extends ILockService.LockServiceStub {
		/**
		 * Holds the delay calls in order as text such as "open 5000"; the other service calls do
		 * nothing, since only delay traffic is checked.
		 */
		final List<String> calls = new ArrayList<String>();
		public void addLockedApp(String p) {}
		public void removeLockedApp(String p) {}
		public void markAppUnlocked(String p) {}
		public void markTaskActive() {}
		public void destroyDelayAlarm() { calls.add("destroy"); }
		public void openDelayAlarm(int ms) { calls.add("open " + ms); }
		public void changeDelayAlarm(int ms) { calls.add("change " + ms); }
	}

	@Test
	public void delaySwitchAndStopsSetTheDelay() {
		DelayRecorder service = new DelayRecorder();
		// Makes bindService hand the activity this recorder, so every delay call the screen makes
		// lands in calls.
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, LockWechatService.class), service);
		LockChatActivity a = start().get();
		View bar = a.findViewById(R.id.main_delay_layout);
		SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekbar);
		assertEquals(View.GONE, bar.getVisibility());
		// Switching delay on shows the bar, stores the enabled flag and opens the alarm, the "open
		// 5000" entry.
		click(a, R.id.delay_btn_layout);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(prefs.getBoolean(KEYS.getDelayEnabledKey(), false));

		// The one-minute stop gives progress 30 and level 3 and sends "change 60000". Here a level
		// is ten steps of progress, as level 1 at progress 10 below confirms.
		click(a, R.id.text_1min);
		assertEquals(30, seekBar.getProgress());
		assertEquals(3, prefs.getInt(KEYS.getDelayLevelKey(), 0));
		assertEquals(app.getResources().getColor(R.color.seek_bar_text_select),
				((TextView) a.findViewById(R.id.text_1min)).getCurrentTextColor());

		// a finger drags the thumb to 13 of 40 and lets go: it snaps to the 15 s stop
		float x0 = seekBar.getPaddingLeft(), x = x0 + (seekBar.getWidth() - x0 - seekBar.getPaddingRight()) * 13 / 40f;
		// x0 is the track's left edge and x lies 13/40 of the way along it, so the drag ends near
		// progress 13. All three events reuse time t.
		long t = SystemClock.uptimeMillis();
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 5, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 5, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
		// On release, progress 13 is pulled to the stop at 10 (level 1), which sends 15000 ms.
		// Moves during the drag may send it more than once, so the pattern below accepts one or
		// more.
		assertEquals(10, seekBar.getProgress());
		assertEquals(1, prefs.getInt(KEYS.getDelayLevelKey(), 0));

		// Switching delay off hides the bar and sends "destroy".
		click(a, R.id.delay_btn_layout);
		assertEquals(View.GONE, bar.getVisibility());
		// every move of the bar tells the service again
		assertTrue(service.calls.toString(), service.calls.toString().matches("\\[open 5000, change 60000, (change 15000, )+destroy]"));
	}

	@Test
	public void backShowsTheHintThenLeaves() {
		LockChatActivity a = start().get();
		// The first back only shows the hint toast, and the screen stays open.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(app.getString(R.string.back_up_pwd), ShadowToast.getTextOfLatestToast());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
