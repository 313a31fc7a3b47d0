/*
 * Starts the launcher activity under Robolectric and checks that it forwards to LockChatActivity
 * and finishes. It then builds that activity from the forwarded intent, runs pending main-looper
 * work, checks that the protect view is shown, and saves a PNG of the drawn window. Native
 * graphics mode and the fixed 360x640 dp mdpi qualifiers give real pixels at a known size.
 */
package com.veltanor.channellock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.veltanor.channellock.ui.LaunchActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as its launcher runs it: LaunchActivity opens the main screen, whose picture is
 * written to target/start-screen.png (the README's start command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStartTest {
	@Test
	public void launcherOpensMainScreen() throws Exception {
		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LockChatActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		Activity main = Robolectric.buildActivity(LockChatActivity.class, next).setup().get();
		// Idling runs the posted work, so views that are shown only after the first layout pass
		// count for isShown.
		shadowOf(Looper.getMainLooper()).idle();
		View protect = main.findViewById(R.id.protect);
		assertTrue(protect.isShown());

		View screen = main.getWindow().getDecorView();
		// setup has already laid out the decor view, so its size sets the bitmap size: 360x640 px
		// at mdpi.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, because FileOutputStream does not create
		// directories.
		try (FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
