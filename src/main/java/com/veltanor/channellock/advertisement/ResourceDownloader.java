package com.veltanor.channellock.advertisement;

import android.content.Context;
import android.os.Handler;

import com.veltanor.channellock.common.UpdateChecker;
import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.utils.BitmapCache;
import com.veltanor.utils.Logger;
import com.veltanor.utils.Md5Util;
import com.veltanor.utils.PrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches the ad package on its own thread, started at once. GET &lt;UPDATE_SERVER&gt;ad answers
 * key=value lines file and md5; when the md5 differs from the kept one or the folder is missing, the
 * zip is downloaded, checked and unpacked into files/ads. Then message 100 goes to the handler with
 * that folder. A failure sends nothing.
 */
public class ResourceDownloader implements Runnable {
	private static final String TAG = ResourceDownloader.class.getSimpleName();
	private static final String AD_DIR = "ads";

	private final Context context;
	private final Handler handler;
	private volatile boolean running = true;

	public ResourceDownloader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		new Thread(this).start();
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Stops the work at its next step; no message is sent after this.
	 */
	public void cancel() {
		running = false;
	}

	@Override
	public void run() {
		try {
			URL server = new URL(DialogHelper.getUpdateParams(context).getString("UPDATE_SERVER"));
			URL request = new URL(server, "ad");
			Properties answer = UpdateChecker.fetch(request);
			String md5 = answer.getProperty("md5", "");
			File dir = new File(context.getFilesDir(), AD_DIR);
			PrefsHelper prefs = PrefsHelper.getInstance(context);
			if (!dir.isDirectory() || !md5.equalsIgnoreCase(prefs.getString(DownloadManager.DOWNLOAD_ZIP_MD5_KEY, ""))) {
				File zip = new File(context.getCacheDir(), "ads.zip");
				download(new URL(request, answer.getProperty("file", "")), zip);
				if (!running) {
					return;
				}
				if (!md5.equalsIgnoreCase(Md5Util.getFileMd5(zip.getPath()))) {
					throw new IOException("md5 mismatch");
				}
				delete(dir);
				unpack(zip, dir);
				// The banner takes pictures from the cache by name first; the new package's must show.
				BitmapCache.getInstance().clear();
				zip.delete();
				if (!running) {
					return;
				}
				prefs.putString(DownloadManager.DOWNLOAD_ZIP_MD5_KEY, md5);
			}
			if (running) {
				handler.obtainMessage(100, dir.getPath()).sendToTarget();
			}
		} catch (IOException e) {
			Logger.info(TAG, "ad package failed: " + e);
		} finally {
			running = false;
		}
	}

	private void download(URL url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			try (InputStream in = connection.getInputStream()) {
				copy(in, file);
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Entries whose name would leave the folder (such as "../x") are skipped.
	 */
	private void unpack(File zip, File dir) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry entry;
			while (running && (entry = in.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (!file.getCanonicalPath().startsWith(base)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					copy(in, file);
				}
			}
		}
	}

	private void copy(InputStream in, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int read;
			while (running && (read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		}
	}

	/**
	 * Removes the old package so no file of it outlives the new one.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
