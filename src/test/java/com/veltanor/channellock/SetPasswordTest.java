/*
 * Builds the password, protection-question and icon screens directly, drives them with taps and
 * touch drags, and reads back preferences and component states. MenuSetupTest reuses type and
 * draw. raiseUnlockScreen runs LockWechatService after a password is saved to get the unlock
 * screen it starts, so the saved code can be entered there. Thread.sleep passes wall-clock time
 * while idleFor only moves the main looper's clock, so the helpers use both.
 */
package com.veltanor.channellock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.veltanor.channellock.LockServiceTest.front;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;


import com.veltanor.channellock.core.LockConfig;
import com.veltanor.channellock.service.LockWechatService;
import com.veltanor.channellock.ui.LaunchActivity;
import com.veltanor.utils.PrefsHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The setup screen's password, protection question and icon screens, started with the extras
 * SettingFragment's listeners give them.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LockConfig keys = LockConfig.getInstance();
	private final PrefsHelper prefs = PrefsHelper.getInstance(app);

	/**
	 * The two extras match what SettingFragment's listeners pass: the lock type under lockTypeKey,
	 * and the caller's name under ChangePSWActivity's simple class name.
	 */
	static Activity changePsw(int lockType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePSWActivity.class);
		intent.putExtra(LockConfig.getInstance().lockTypeKey(), lockType);
		intent.putExtra(ChangePSWActivity.class.getSimpleName(), "SettingFragment");
		return Robolectric.buildActivity(ChangePSWActivity.class, intent).setup().get();
	}

	/**
	 * Runs every main-looper task due within ms of looper time; with ms 0, only tasks already due
	 * run.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps the code; after a first entry, waits for the keypad to ask for the repeat. */
	static void type(Activity a, int... keys) throws InterruptedException {
		for (int key : keys) {
			a.findViewById(key).performClick();
		}
		// The real sleep gives work off the main thread time to finish; the 500 ms looper idle
		// then runs delayed posts such as the repeat prompt.
		Thread.sleep(700);
		idle(500);
	}

	/** Drags over the dots (circle ids) on the pattern's image, lifts, and lets the check run. */
	static void draw(Activity a, int... circles) {
		// Touches go to imgView, not to the dots; each dot's target point is its screen position
		// plus half its size.
		View img = a.findViewById(R.id.imgView);
		for (int i = 0; i < circles.length; i++) {
			View c = a.findViewById(circles[i]);
			int[] at = new int[2];
			c.getLocationOnScreen(at);
			// The first point is ACTION_DOWN and the rest ACTION_MOVE, so the dots join one stroke
			// in the order given.
			img.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					at[0] + c.getWidth() / 2f, at[1] + c.getHeight() / 2f, 0));
		}
		// The lift ends the stroke; the 600 ms idle then runs the delayed result of the check.
		img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(600);
	}

	/** The saved password's lock: the service raises the unlock screen for the chat app. */
	private Activity raiseUnlockScreen() throws InterruptedException {
		// Reuses the service start recorded when the password was saved as the service's own
		// intent.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(LockWechatService.class.getName(), start.getComponent().getClassName());
		front("com.android.launcher");
		// Clears earlier activity starts, so the poll below sees only what the service starts.
		shadowOf(app).clearNextStartedActivities();
		ServiceController<LockWechatService> service = Robolectric.buildService(LockWechatService.class, start).create().startCommand(0, 1);
		front("com.xiaomi.channel");
		Intent raised = null;
		// Polls up to 40 times 50 ms, about two seconds of wall-clock time, for the unlock screen.
		for (int i = 0; i < 40 && raised == null; i++) {
			Thread.sleep(50);
			raised = shadowOf(app).getNextStartedActivity();
		}
		// The monitor closes this app's screens while another app is in front.
		front(app.getPackageName());
		Thread.sleep(300);
		// Stops the service; idle(0) then runs tasks that are already due.
		service.destroy();
		idle(0);
		assertEquals(UnLockPwdActivity.class.getName(), raised.getComponent().getClassName());
		return Robolectric.buildActivity(UnLockPwdActivity.class, raised).setup().get();
	}

	@Test
	public void digitalPasswordTwiceEqualIsSavedAndLocks() throws Exception {
		Activity a = changePsw(keys.digitalLockType);
		// Two different codes: the keypad asks for a match, saves nothing and stays open.
		type(a, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4);
		type(a, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8);
		assertEquals(app.getString(R.string.pwd_need_match), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.get(keys.digitalPasswordKey(), ""));
		assertFalse(a.isFinishing());

		type(a, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4);
		// Two equal codes save "1234", switch the service flag on and finish the screen.
		type(a, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4);
		assertEquals("1234", prefs.get(keys.digitalPasswordKey(), ""));
		assertTrue(prefs.get(keys.getServiceSwitchKey(), false));
		assertTrue(a.isFinishing());

		Activity unlock = raiseUnlockScreen();
		// Entering the saved code on the unlock screen finishes it.
		type(unlock, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4);
		assertTrue(unlock.isFinishing());
	}

	@Test
	public void patternOfFourDotsIsSavedThreeRefused() throws Exception {
		Activity a = changePsw(keys.graphicLockType);
		// Three dots are below the minimum of four and are refused with a toast.
		draw(a, R.id.circle_0, R.id.circle_1, R.id.circle_2);
		assertEquals(app.getString(R.string.graphic_less_four_point), ShadowToast.getTextOfLatestToast());
		draw(a, R.id.circle_0, R.id.circle_1, R.id.circle_2, R.id.circle_5);
		draw(a, R.id.circle_0, R.id.circle_1, R.id.circle_2, R.id.circle_5);
		// Each dot is stored as its circle number plus one, so circles 0, 1, 2 and 5 give "1236".
		assertEquals("1236", prefs.get(keys.graphicPasswordKey(), ""));
		assertEquals(keys.graphicLockType, prefs.get(keys.lockTypeKey(), -1));
		assertTrue(prefs.get(keys.getServiceSwitchKey(), false));

		Activity unlock = raiseUnlockScreen();
		draw(unlock, R.id.circle_0, R.id.circle_1, R.id.circle_2, R.id.circle_5);
		assertTrue(unlock.isFinishing());
	}

	@Test
	public void protectionAnswerIsSavedEmptyRefused() {
		Activity a = Robolectric.buildActivity(ProtectionPasswordActivity.class).setup().get();
		// Saving with no answer is refused, and the screen stays.
		a.findViewById(R.id.save_text).performClick();
		assertEquals(app.getString(R.string.no_pwd_pro_text_kong), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.pwd_protect_qus_text).performClick();
		// Picking item 3 of the question list stores index 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		((EditText) a.findViewById(R.id.pwd_edit_text)).setText("Elm Road");
		a.findViewById(R.id.save_text).performClick();
		assertEquals(3, prefs.get(keys.protectionQuestionKey(), -1));
		assertEquals("Elm Road", prefs.get(keys.protectionAnswerKey(), ""));
		assertTrue(a.isFinishing());
	}

	@Test
	public void chosenIconIsTheOnlyEnabledLauncherEntry() {
		Activity a = Robolectric.buildActivity(UPIconActivity.class).setup().get();
		// Choosing the third icon enables only the third launcher entry (index 2) and disables the
		// other three, including LaunchActivity.
		a.findViewById(R.id.bt_icom3).performClick();
		PackageManager pm = app.getPackageManager();
		String[] entries = { LaunchActivity.class.getName(), "com.veltanor.channellock.ui.LaunchIcon2",
				"com.veltanor.channellock.ui.LaunchIcon3", "com.veltanor.channellock.ui.LaunchIcon4" };
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 2 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					pm.getComponentEnabledSetting(new ComponentName(app, entries[i])));
		}
		// A fresh screen reads the choice back and marks icon 3 as current.
		Activity again = Robolectric.buildActivity(UPIconActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.bt_icom3_ing).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.bt_icom1_ing).getVisibility());
	}
}
