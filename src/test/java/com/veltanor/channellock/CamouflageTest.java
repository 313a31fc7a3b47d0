/*
 * Exercises the camouflage choices end to end: picking one from LockChatActivity's menu, setting
 * its secret on the set-up screen, then starting LockWechatService and checking the lock screen it
 * raises when the chat package comes to the front. Each test starts with pattern "1235" saved as
 * the graphic lock and the service switch on, and the After method destroys any service it
 * started. Time moves in two ways: the main looper is idled in 16 ms frames, and real sleeps give
 * the service's own thread time, with the front task set through LockServiceTest.front.
 */
package com.veltanor.channellock;

import static org.junit.Assert.*;
import static com.veltanor.channellock.LockServiceTest.front;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.veltanor.channellock.core.LockConfig;
import com.veltanor.channellock.service.LockWechatService;
import com.veltanor.utils.PrefsHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * The camouflage choice in the menu, the screens it sets up, and the lock screens the service then
 * raises for the chat app. The choreographer is paused: the fingerprint scan loops for ever.
 */
@RunWith(RobolectricTestRunner.class)
public class CamouflageTest {
	/**
	 * The package put in front to make the service raise its lock screens.
	 */
	static final String CHAT = "com.xiaomi.channel";
	/**
	 * Dot ids in grid order, so the character '1' maps to circle_0 and '9' to circle_8.
	 */
	static final int[] DOTS = { R.id.circle_0, R.id.circle_1, R.id.circle_2, R.id.circle_3, R.id.circle_4,
			R.id.circle_5, R.id.circle_6, R.id.circle_7, R.id.circle_8 };
	/**
	 * The four corner buttons of the fingerprint screen; code digit '1' taps btn_1.
	 */
	static final int[] CORNERS = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4 };
	final Application app = RuntimeEnvironment.getApplication();
	final PrefsHelper prefs = PrefsHelper.getInstance(app);
	final LockConfig keys = LockConfig.getInstance();
	ServiceController<LockWechatService> service;

	@Before
	public void lockPatternSaved() {
		// With the choreographer paused, frame callbacks run only when frames() advances the
		// clock.
		ShadowChoreographer.setPaused(true);
		// "1235" is the unlock pattern that the crash set-up later has to refuse.
		prefs.put(keys.graphicPasswordKey(), "1235");
		prefs.put(keys.lockTypeKey(), keys.graphicLockType);
		prefs.put(keys.getServiceSwitchKey(), true);
	}

	@After
	public void stopService() throws Exception {
		if (service != null) {
			service.destroy();
			// The sleep gives the service's threads time to end before the next test starts.
			Thread.sleep(500);
		}
	}

	static void frames(int ms) {
		// One 16 ms step per frame, so frames(100) runs 7 steps, at t = 0, 16, …, 96.
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** The camouflage screen as the menu opens it. */
	View camouflage() {
		LockChatActivity main = Robolectric.buildActivity(LockChatActivity.class).setup().get();
		frames(100);
		// Opening the collapse menu shows the camouflage choices, and the root view of cf_none is
		// the window that holds them all.
		main.findViewById(R.id.layout_menu_collapse).performClick();
		frames(100);
		// Clearing stale start intents makes the next getNextStartedActivity the one that the
		// chosen camouflage launches.
		shadowOf(app).clearNextStartedActivities();
		return main.findViewById(R.id.cf_none).getRootView();
	}

	/** Draws the dots (1 to 9) on the pattern under root, then lets PatternEndTask run. */
	static void draw(View root, String dots) {
		View img = root.findViewById(R.id.imgView);
		// The loop runs one step past the last dot: step 0 is DOWN on the first dot, the middle
		// steps are MOVE, and the extra step repeats the final dot as UP, so "147" gives DOWN 1,
		// MOVE 4, MOVE 7, UP 7.
		for (int i = 0; i <= dots.length(); i++) {
			int[] at = new int[2];
			View dot = root.findViewById(DOTS[dots.charAt(Math.min(i, dots.length() - 1)) - '1']);
			dot.getLocationOnScreen(at);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < dots.length() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// Each point is the centre of the dot's on-screen rectangle, and all events go to
			// imgView.
			img.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + dot.getWidth() / 2, at[1] + dot.getHeight() / 2, 0));
		}
		frames(600);
	}

	void startService() {
		// The launcher is in front when the service starts, so the first front task it reads is
		// not the chat app.
		front("com.android.launcher");
		service = Robolectric.buildService(LockWechatService.class).create().startCommand(0, 1);
		// Any bindService from the app now connects to this same running service.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, LockWechatService.class), service.get().onBind(null));
	}

	/** Puts the chat app in front; the lock screen the monitor raises in time, else null. */
	Intent chatInFront(long ms) throws Exception {
		// The wait lets the service finish a pass with the earlier front task, and the clear then
		// drops any intents from that pass.
		Thread.sleep(400);
		shadowOf(app).clearNextStartedActivities();
		front(CHAT);
		// Polls every 50 ms with real sleeps, because the service watches the front task from its
		// own thread.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				// The lock screen is in front now; the monitor's closeActivities calls are run out.
				front(app.getPackageName());
				Thread.sleep(200);
				shadowOf(Looper.getMainLooper()).idle();
				return intent;
			}
		}
		return null;
	}

	@Test
	public void collapsePatternSetThenCrashScreenLetsOnlyItThrough() throws Exception {
		// Choosing the crash camouflage launches its pattern set-up screen, which is built here
		// from that intent.
		camouflage().findViewById(R.id.cf_collapse).performClick();
		CollapsePasswordActivity set = Robolectric.buildActivity(CollapsePasswordActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		View root = set.getWindow().getDecorView();
		frames(300);
		draw(root, "1478");
		assertNull("no input while the guide runs", set.firstPattern);
		// Three seconds of frames let the guide finish before real input starts.
		frames(3000);
		// Reusing the unlock pattern 1235 is refused with a toast.
		draw(root, "1235");
		assertEquals(app.getString(R.string.cfpwd_no_is_lockpwd), ShadowToast.getTextOfLatestToast());
		// A three-dot pattern is rejected and leaves no first pattern.
		draw(root, "147");
		assertNull(set.firstPattern);
		// Drawing 1478 twice, once to set and once to confirm, saves it, switches the lock type to
		// crash and starts the service.
		draw(root, "1478");
		draw(root, "1478");
		assertTrue(set.isFinishing());
		assertEquals(keys.collapseLockType, prefs.get(keys.lockTypeKey(), 0));
		assertEquals(LockWechatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		startService();
		Intent lock = chatInFront(2000);
		// The raised screen poses as a crash dialog; tapping OK sends the user home and closes it
		// without unlocking.
		CollapseActivity crash = Robolectric.buildActivity(CollapseActivity.class, lock).setup().get();
		frames(100);
		crash.findViewById(R.id.btn_ok).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(crash.isFinishing());

		// Because nothing was unlocked, bringing the chat back raises the crash screen again.
		lock = chatInFront(2000);
		assertEquals(CollapseActivity.class.getName(), lock.getComponent().getClassName());
		crash = Robolectric.buildActivity(CollapseActivity.class, lock).setup().get();
		frames(100);
		View pattern = crash.findViewById(R.id.collapse_layout);
		// The pattern pad stays hidden until OK is long-pressed.
		assertFalse(pattern.isShown());
		crash.findViewById(R.id.btn_ok).performLongClick();
		frames(100);
		assertTrue(pattern.isShown());
		// The old lock pattern 1235 no longer unlocks, the new 1478 does, and the chat then stays
		// unlocked for the next 700 ms.
		draw(pattern, "1235");
		assertFalse(crash.isFinishing());
		draw(pattern, "1478");
		assertTrue(crash.isFinishing());
		assertNull(chatInFront(700));
	}

	@Test
	public void fingerprintCodeSetThenRightTapsLetThrough() throws Exception {
		camouflage().findViewById(R.id.cf_figprint).performClick();
		FigPrintActivity guide = Robolectric.buildActivity(FigPrintActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// The code generated by the guide is read straight from the activity.
		String code = guide.savedCode;
		// The wrong code repeats a digit that differs from the code's first digit, so it can never
		// match: a code starting with 1 is tried as 2222.
		tap(guide, code.charAt(0) == '1' ? "2222" : "1111");
		assertEquals(app.getString(R.string.fp_no_open), ShadowToast.getTextOfLatestToast());
		assertFalse(guide.isFinishing());
		tap(guide, code);
		assertTrue(guide.isFinishing());
		assertEquals(keys.fingerprintLockType, prefs.get(keys.lockTypeKey(), 0));

		startService();
		FigPrintActivity screen = Robolectric.buildActivity(FigPrintActivity.class, chatInFront(2000)).setup().get();
		// The same trick on the last digit: a code ending in 4 is tried as 3333.
		tap(screen, code.charAt(3) == '4' ? "3333" : "4444");
		assertFalse(screen.isFinishing());
		Intent lock = chatInFront(2000);
		assertEquals(FigPrintActivity.class.getName(), lock.getComponent().getClassName());
		screen = Robolectric.buildActivity(FigPrintActivity.class, lock).setup().get();
		frames(100);
		tap(screen, code);
		assertTrue(screen.isFinishing());
		assertNull(chatInFront(700));
	}

	static void tap(FigPrintActivity screen, String code) {
		// Each code digit from 1 to 4 taps the corner with that number.
		for (char c : code.toCharArray()) {
			screen.findViewById(CORNERS[c - '1']).performClick();
		}
	}

	@Test
	public void noneBringsThePasswordScreenBack() throws Exception {
		// Starting from the crash camouflage shows that None restores the graphic lock type.
		prefs.put(keys.lockTypeKey(), keys.collapseLockType);
		View screen = camouflage();
		screen.findViewById(R.id.cf_none).performClick();
		assertEquals(keys.graphicLockType, prefs.get(keys.lockTypeKey(), 0));

		startService();
		// With no camouflage, the chat app raises the ordinary unlock screen.
		assertEquals(UnLockPwdActivity.class.getName(), chatInFront(2000).getComponent().getClassName());
	}
}
