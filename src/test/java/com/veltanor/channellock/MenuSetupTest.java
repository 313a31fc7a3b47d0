/*
 * Exercises the drawer menu of LockChatActivity and the SettingFragment behind its Setup entry,
 * reusing start and click from MainScreenTest. The menu test opens the drawer, picks entries and
 * checks which fragment sits in view_main. The setup test stores a digital password, then switches
 * to a pattern through ChangePSWActivity and feeds that screen's started intent back with
 * newIntent. It then checks the pattern rows, the screens the rows start, and a switch back to
 * digital.
 */
package com.veltanor.channellock;

import static com.veltanor.channellock.MainScreenTest.click;
import static com.veltanor.channellock.MainScreenTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.veltanor.channellock.core.LockConfig;
import com.veltanor.stubs.feedback.FeedbackFragment;
import com.veltanor.utils.PrefsHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The sliding menu and the setup screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuSetupTest {
	static final LockConfig KEYS = LockConfig.getInstance();
	final PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());

	/**
	 * Returns the class of the fragment now in view_main, so assertEquals can compare it with
	 * fragment classes.
	 */
	static Object shown(LockChatActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.view_main).getClass();
	}

	/** The drawer slides while the screen is drawn. */
	static void settle(View screen) {
		// The 1×1 bitmap only gives draw a target. Ten rounds of 100 ms looper time, each followed
		// by a draw, leave about one second of shadow time for the slide.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			screen.draw(canvas);
		}
	}

	static String started(LockChatActivity a) {
		// The short class name is relative to the package, so results read like
		// ".ChangePSWActivity".
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void menuButtonOpensTheMenuAndEachEntryShowsItsScreen() {
		LockChatActivity a = start().get();
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		View menu = a.findViewById(R.id.view_menu);
		click(a, R.id.btn_sliding_menu);
		// settle lets the slide complete before the open state is checked.
		settle(a.getWindow().getDecorView());
		assertTrue(drawer.isDrawerOpen(menu));

		// Picking Setup closes the drawer and swaps the fragment. Later entries are not settled,
		// since only the fragment is checked.
		click(a, R.id.layout_menu_setup);
		settle(a.getWindow().getDecorView());
		assertFalse(drawer.isDrawerOpen(menu));
		assertEquals(SettingFragment.class, shown(a));
		click(a, R.id.layout_menu_collapse);
		assertEquals(CollapseFragment.class, shown(a));
		click(a, R.id.layout_menu_feedback);
		assertEquals(FeedbackFragment.class, shown(a));
		click(a, R.id.layout_menu_about);
		assertEquals(AboutFragment.class, shown(a));
		assertEquals("v1.0", MainScreenTest.text(a, R.id.ver_text));
		// With no active network, the update check gives the no-network toast without contacting a
		// server.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(a, R.id.about_check_update);
		assertEquals(a.getString(R.string.about_ver_fail_net), ShadowToast.getTextOfLatestToast());
		click(a, R.id.layout_menu_lock);
		assertEquals(LockChatFragment.class, shown(a));
	}

	@Test
	public void setupFollowsTheLockTypeAndItsRowsWork() {
		// A stored digital password lets the switch back to digital at the end happen without a
		// password screen.
		prefs.put(KEYS.digitalPasswordKey(), "1234");
		ActivityController<LockChatActivity> c = start();
		LockChatActivity a = c.get();
		click(a, R.id.layout_menu_setup);
		// The lock-time row flips its flag from the default false to true.
		click(a, R.id.set_lock_time);
		assertTrue(prefs.get(KEYS.lockTimeKey(), false));
		click(a, R.id.set_lock);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Choosing the pattern in the lock-type popup starts ChangePSWActivity with
		// graphicLockType under the lock-type key.
		app.getLatestPopupWindow().getContentView().findViewById(R.id.layout_lock_graphic).performClick();
		Intent set = shadowOf(a).getNextStartedActivity();
		assertEquals(ChangePSWActivity.class.getName(), set.getComponent().getClassName());
		assertEquals(KEYS.graphicLockType, set.getIntExtra(KEYS.lockTypeKey(), -1));

		// the pattern is saved and Setup comes back with the pattern's rows
		Activity pattern = Robolectric.buildActivity(ChangePSWActivity.class, set).setup().get();
		// The same four dots are drawn twice: the first stroke sets the pattern and the second
		// confirms it.
		SetPasswordTest.draw(pattern, R.id.circle_0, R.id.circle_1, R.id.circle_2, R.id.circle_5);
		SetPasswordTest.draw(pattern, R.id.circle_0, R.id.circle_1, R.id.circle_2, R.id.circle_5);
		// Delivers the intent the pattern screen started to the already open activity, as
		// returning to it would.
		c.newIntent(shadowOf(pattern).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(KEYS.graphicLockType, prefs.get(KEYS.lockTypeKey(), -1));
		// Under a pattern lock the lock-time row is gone, and each pattern row flips its flag:
		// display from true to false, vibration from false to true.
		assertNull(a.findViewById(R.id.set_lock_time));
		click(a, R.id.graphic_display_btn);
		click(a, R.id.graphic_vibration_btn);
		assertFalse(prefs.get(KEYS.graphicDisplayKey(), true));
		assertTrue(prefs.get(KEYS.graphicVibrationKey(), false));

		click(a, R.id.up_pwd_btn);
		assertEquals(".ChangePSWActivity", started(a));
		click(a, R.id.up_pet_pwd_btn);
		assertEquals(".ProtectionPasswordActivity", started(a));
		click(a, R.id.up_icon_btn);
		assertEquals(".UPIconActivity", started(a));

		// a digital password is stored: choosing it switches at once
		click(a, R.id.set_lock);
		// Picks the digital option in the same popup.
		app.getLatestPopupWindow().getContentView().findViewById(R.id.layout_lock_digital).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(KEYS.digitalLockType, prefs.get(KEYS.lockTypeKey(), -1));
		// Back on digital, the lock-time row returns.
		assertNotNull(a.findViewById(R.id.set_lock_time));
	}
}
