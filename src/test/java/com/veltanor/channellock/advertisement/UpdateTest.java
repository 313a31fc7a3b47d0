/*
 * Runs the app's update check against a local UpdateServer serving a temporary folder. It checks
 * what the user sees: the About dialog's status text, the download, and the install dialog whose
 * button opens the package installer. Each test writes a random APK named by version, triggers the
 * check from About or at start, and waits with await, which polls in real time while idling the
 * main looper. The server is steered through cutAfter and inspected through its request log.
 */
package com.veltanor.channellock.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.veltanor.channellock.LockChatActivity;
import com.veltanor.channellock.R;
import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.stubs.UpdateServer;
import com.veltanor.utils.Md5Util;
import com.veltanor.utils.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The update check and the APK download from the main screen (About, and the automatic check at
 * start), against the stand-in server run on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private UpdateServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Passes 0 for the port; the real one is read back with getPort to build the URL.
		server = new UpdateServer(served.getRoot(), 0);
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("UPDATE_SERVER", "http://localhost:" + server.getPort() + "/");
		// Registers 100000 total, free and available blocks for the files folder, so space queries
		// there report room for a download.
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aboutCheckDownloadsNewerApkAndOffersInstall() throws Exception {
		// Version 2 is newer than the installed app, so About downloads it and offers the install.
		File apk = apk(2);
		checkFromAbout();
		assertInstallOffered(apk);
	}

	@Test
	public void aboutCheckSaysNoNetworkUpToDateOrFailed() throws Exception {
		// Only version 1 is served, which counts as current.
		apk(1);
		network(null);
		checkFromAbout();
		assertEquals(activity.getString(R.string.about_ver_fail_net), ShadowToast.getTextOfLatestToast());
		// With no network, the check stops before sending any request.
		assertTrue(server.requests.isEmpty());

		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
		activity.findViewById(R.id.about_check_update).performClick();
		awaitAboutText(R.string.about_ver_is_new);
		// Cancelling clears this dialog, so the next check's text is read from its own.
		ShadowDialog.getLatestDialog().cancel();

		// Once the server is stopped, the check fails.
		server.stop();
		activity.findViewById(R.id.about_check_update).performClick();
		awaitAboutText(R.string.about_ver_fail);
	}

	@Test
	public void interruptedDownloadResumesFromBytesOnDisk() throws Exception {
		File apk = apk(2);
		// The server cuts the APK after 50000 bytes, leaving a partial file on disk.
		server.cutAfter = 50000;
		checkFromAbout();
		awaitAboutText(R.string.about_ver_fail);
		long part = new File(DialogHelper.getDownloadDir(activity), apk.getName()).length();
		assertTrue(part > 0 && part < apk.length());
		ShadowDialog.getLatestDialog().cancel();

		server.cutAfter = -1;
		activity.findViewById(R.id.about_check_update).performClick();
		assertInstallOffered(apk);
		// The retry asks only for the rest, with a range starting at the bytes kept; the log shows
		// it as "bytes=N-".
		assertTrue(server.requests.toString(), server.requests.contains("GET /" + apk.getName() + " bytes=" + part + "-"));
	}

	@Test
	public void fileOnDiskThatIsWholeButWrongOrAlteredIsNotOffered() throws Exception {
		File apk = apk(2);
		File local = new File(DialogHelper.getDownloadDir(RuntimeEnvironment.getApplication()), apk.getName());
		// The real APK's MD5 is stored in advance. The local file is filled with 200000 zero
		// bytes, the APK's full length, so it looks complete but must be fetched again rather than
		// offered.
		PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString(UpdateManager.PREF_KEY_APK_MD5, Md5Util.getFileMd5(apk.getPath()));
		Files.write(local.toPath(), new byte[200000]);
		checkFromAbout();
		assertInstallOffered(apk);

		// Takes an 80000-byte prefix and changes its first byte. A download resumed from it cannot
		// match the MD5, so the check fails and the file is deleted; the next check then fetches
		// the whole APK.
		byte[] altered = Arrays.copyOf(Files.readAllBytes(apk.toPath()), 80000);
		altered[0]++;
		Files.write(local.toPath(), altered);
		activity.findViewById(R.id.about_check_update).performClick();
		awaitAboutText(R.string.about_ver_fail);
		assertFalse(local.exists());
		ShadowDialog.getLatestDialog().cancel();
		activity.findViewById(R.id.about_check_update).performClick();
		assertInstallOffered(apk);
	}

	@Test
	public void autoCheckRunsOnWifiOnlyAndOffersInstall() throws Exception {
		File apk = apk(2);
		// Opening the main screen before a network is set sends no request.
		Robolectric.buildActivity(LockChatActivity.class).setup();
		assertTrue(server.requests.isEmpty());

		// On Wi-Fi, the automatic check downloads the APK and offers the install by itself.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		activity = Robolectric.buildActivity(LockChatActivity.class).setup().get();
		assertInstallOffered(apk);
		// None of the shown dialogs is the About dialog, the one that holds update_text.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertNull("no about dialog", dialog.findViewById(R.id.update_text));
		}
	}

	private void checkFromAbout() {
		activity = Robolectric.buildActivity(LockChatActivity.class).setup().get();
		activity.findViewById(R.id.layout_menu_about).performClick();
		// The idle commits the About fragment, so its check button exists before the click.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.about_check_update).performClick();
	}

	private static void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(info);
	}

	private File apk(int version) throws Exception {
		byte[] bytes = new byte[200000];
		// Seeding Random with the version gives each version fixed bytes, so the same version
		// always yields identical files.
		new Random(version).nextBytes(bytes);
		File file = new File(served.getRoot(), "channellock-" + version + ".apk");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	/** The install dialog shows for the downloaded copy of apk, and its button hands that file to the installer. */
	private void assertInstallOffered(File apk) throws Exception {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.updatebtn) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		File local = new File(DialogHelper.getDownloadDir(activity), apk.getName());
		// The downloaded copy must match the served APK byte for byte, checked by MD5.
		assertEquals(Md5Util.getFileMd5(apk.getPath()), Md5Util.getFileMd5(local.getPath()));
		// The button opens the downloaded file with ACTION_VIEW and the APK MIME type, and
		// dismisses the dialog.
		dialog.findViewById(R.id.updatebtn).performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(local.getPath(), install.getData().getPath());
		assertFalse(dialog.isShowing());
	}

	private void awaitAboutText(int text) throws Exception {
		String expected = activity.getString(text);
		// Reads the latest dialog on each poll, since each check may open a new one.
		await(() -> expected.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_text)).getText().toString()));
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Gives up after ten seconds of wall-clock time, failing with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Sleeping lets work on other threads progress; idling then runs whatever it posted to
			// the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
