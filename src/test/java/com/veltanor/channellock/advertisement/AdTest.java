/*
 * Builds an ad package as a zip in a temporary folder, serves it over HTTP with UpdateServer, and
 * points the app at that server through the UPDATE_SERVER metadata key. The test opens
 * UnLockPwdActivity and checks that the banner fills the top slot, rotates pictures and opens the
 * link of the picture shown. It also checks that closing the banner records the hour and that an
 * unchanged package is not fetched again. Finally it checks that a new package replaces the
 * picture and play hours. firstColor tells packages apart by the first pixel of the picture shown.
 */
package com.veltanor.channellock.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.veltanor.channellock.R;
import com.veltanor.channellock.UnLockPwdActivity;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.stubs.UpdateServer;
import com.veltanor.utils.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The unlock screen's ad banner from the stand-in server's ads.zip (style 2: the big one at the top).
 */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();

	/** Puts ads.zip in the served folder, its first picture (a.png) in the colour first, to play at the hours play lists. */
	void serve(int first, String play) throws Exception {
		// The config names two entries, a.png and b.png, each with a link, and inserts play
		// exactly as given.
		String config = "{\"Total\":{\"count\":\"2\",\"times\":\"3\",\"style\":\"2\",\"close\":\"0\",\"play\":\"" + play + "\"},"
				+ "\"Entry\":[{\"image\":\"a.png\",\"URL\":\"http://example.com/a\"},{\"image\":\"b.png\",\"URL\":\"http://example.com/b\"}]}";
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served.getRoot(), "ads.zip")))) {
			zip.putNextEntry(new ZipEntry("config.ini"));
			zip.write(config.getBytes("UTF-8"));
			// The third name climbs one folder up, so unpacking must keep it out of the app's
			// files folder.
			String[] names = { "a.png", "b.png", "../escaped.png" };
			for (int i = 0; i < names.length; i++) {
				zip.putNextEntry(new ZipEntry(names[i]));
				// Each picture is 40×10 in a single colour, a.png in first and the rest blue, so
				// the pixel at 0,0 shows which package is in use.
				Bitmap bitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(i == 0 ? first : Color.BLUE);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, zip);
			}
		}
	}

	/** The picture the banner of a new unlock screen shows first. */
	static int firstColor(Activity activity) throws Exception {
		// The banner view only appears after download and unpacking, so the check waits for it, up
		// to await's ten seconds.
		UpdateTest.await(() -> activity.findViewById(R.id.sliding) != null);
		ImageView image = (ImageView) activity.findViewById(R.id.sliding);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void unlockScreenShowsBannerFromServerZip() throws Exception {
		serve(Color.RED, "");
		UpdateServer server = new UpdateServer(served.getRoot(), 0);
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// Writes the server address into the manifest metadata under UPDATE_SERVER, the key
			// the app takes its server from.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
					.putString("UPDATE_SERVER", "http://localhost:" + server.getPort() + "/");
			DownloadManager.getInstance().stop();
			Activity activity = Robolectric.buildActivity(UnLockPwdActivity.class,
					new Intent().putExtra("PackageName", "com.xiaomi.channel")).setup().get();
			View top = activity.findViewById(R.id.advertisement_top);
			UpdateTest.await(() -> top.findViewById(R.id.sliding) != null);
			// With style 2 the banner is in the top slot, while the other slot and the logo are
			// hidden.
			assertTrue(top.isShown());
			assertEquals(View.GONE, activity.findViewById(R.id.advertisement).getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.lockchat_logo).getVisibility());
			// The climbing entry did not land in the files folder as escaped.png.
			assertFalse(new File(activity.getFilesDir(), "escaped.png").exists());
			ImageView image = (ImageView) top.findViewById(R.id.sliding);
			Object first = image.getDrawable();
			// Three seconds of looper time move the banner on, so the click below opens the second
			// entry's link.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertNotSame(first, image.getDrawable());
			image.performClick();
			Intent open = shadowOf(activity).getNextStartedActivity();
			assertEquals("http://example.com/b", open.getDataString());

			top.findViewById(R.id.closs_gg).performClick();
			assertEquals(View.GONE, top.getVisibility());
			// Closing stores the hour as the number formed by yyyyMMddHH; those ten digits still
			// fit in an int.
			int hour = Integer.parseInt(new SimpleDateFormat("yyyyMMddHH").format(new Date()));
			assertEquals(hour, PrefsHelper.getInstance(activity).getInt(LockConfig.adCloseTimeKey(), 0));

			// An unchanged package is not fetched again.
			assertEquals(Color.RED, firstColor(Robolectric.buildActivity(UnLockPwdActivity.class).setup().get()));
			// Across both screens, only one GET of ads.zip reached the server.
			assertEquals(1, server.requests.stream().filter(r -> r.startsWith("GET /ads.zip")).count());

			// A new package shows its own picture under the same name, and may list seven hours.
			serve(Color.GREEN, "00061214161822");
			// The changed package is fetched, and its a.png shows green despite the unchanged
			// name.
			assertEquals(Color.GREEN, firstColor(Robolectric.buildActivity(UnLockPwdActivity.class).setup().get()));
			// The play string is read two digits at a time as 00, 06, 12, 14, 16, 18 and 22; the
			// seventh, at index 6, is 22.
			assertEquals(22, PrefsHelper.getInstance(activity).getInt(LockConfig.playHourKey(6), 0));
		} finally {
			server.stop();
		}
	}
}
