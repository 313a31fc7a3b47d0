package com.veltanor.channellock.common;

import android.os.Bundle;
import android.os.Handler;

import com.veltanor.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Asks the update server whether a newer APK is out. The request is
 * GET &lt;UPDATE_SERVER&gt;update?version=N&amp;channel=C; the answer is key=value lines: version (the
 * newest the server holds) and, when that is newer than N, file (relative to the request), size and
 * md5.
 */
public class UpdateChecker {
	private static final String TAG = UpdateChecker.class.getSimpleName();
	private static final int TIMEOUT = 15000;

	private static UpdateChecker instance;

	public String apkUrl;
	public String downloadUrl;
	public String apkFileName;
	public String md5;

	public static synchronized UpdateChecker getInstance() {
		if (instance == null) {
			instance = new UpdateChecker();
		}
		return instance;
	}

	/**
	 * Runs on a worker thread. Sends 5 to the handler when a newer version is out (the fields hold
	 * it), else 6 with Boolean.TRUE (up to date) or Boolean.FALSE (the check failed). Returns whether
	 * the server answered.
	 */
	public boolean check(Handler handler, int version, Bundle params) {
		try {
			URL url = new URL(new URL(params.getString("UPDATE_SERVER")), "update?version=" + version
					+ "&channel=" + URLEncoder.encode(params.getString("UMENG_CHANNEL", ""), "UTF-8"));
			Properties answer = fetch(url);
			String file = answer.getProperty("file");
			if (Integer.parseInt(answer.getProperty("version", "0")) > version && file != null) {
				downloadUrl = new URL(url, file).toString();
				apkUrl = downloadUrl;
				// Only the name: it is joined to the download folder.
				apkFileName = new File(file).getName();
				md5 = answer.getProperty("md5", "");
				handler.sendEmptyMessage(5);
			} else {
				handler.obtainMessage(6, Boolean.TRUE).sendToTarget();
			}
			return true;
		} catch (IOException | NumberFormatException e) {
			Logger.info(TAG, "check failed: " + e);
			handler.obtainMessage(6, Boolean.FALSE).sendToTarget();
			return false;
		}
	}

	/**
	 * GETs url and reads its key=value lines.
	 */
	public static Properties fetch(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			Properties answer = new Properties();
			try (InputStream in = connection.getInputStream()) {
				answer.load(new InputStreamReader(in, "UTF-8"));
			}
			return answer;
		} finally {
			connection.disconnect();
		}
	}
}
