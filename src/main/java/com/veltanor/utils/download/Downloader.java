/*
 * Downloads a URL to a file on a background Worker thread, resuming with an HTTP Range request
 * when the Task already holds bytes, and reports length, completion or failure to the Task's
 * listener from that thread. getContentLength is a separate HEAD probe that runs on the caller's
 * thread. The caller and the worker share the Task: the caller fills it in before start and may
 * clear running to stop the worker, which then ends without reporting done or error.
 */
package com.veltanor.utils.download;

import android.content.Context;

import com.veltanor.utils.Logger;
import com.veltanor.utils.download.event.DownloadListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Resumable HTTP download: a Worker thread fetches from Task.startPosition on and appends to
 * Task.filePath.
 */
public class Downloader {
	public static final int EVENT_LENGTH = 4098;
	public static final int EVENT_DONE = 4100;
	public static final int EVENT_ERROR = 4101;

	private static final String TAG = Downloader.class.getSimpleName();
	/**
	 * Both connect and read time out after 15 seconds, and a stalled read then throws an
	 * IOException that ends in EVENT_ERROR.
	 */
	private static final int TIMEOUT = 15000;

	public static class Task {
		public Context context;
		public String url;
		public DownloadListener listener;
		/**
		 * startPosition is how many bytes the file already holds, and endPosition is the expected
		 * total, where 0 or less means unknown and turns off the early done shortcut.
		 */
		public long startPosition;
		public long endPosition;
		public String filePath;
		/** Turning this false stops the worker at its next read. */
		public volatile boolean running = true;
	}

	/**
	 * The size of the resource at url, or -1 when it can't be had. A null proxy connects directly.
	 */
	public static long getContentLength(Context context, String url, Proxy proxy) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, proxy);
			connection.setRequestMethod("HEAD");
			// Only a 200 answer is trusted for a length; any other status gives -1.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			// This is also -1 when the server sends no Content-Length header.
			return connection.getContentLengthLong();
		} catch (IOException e) {
			Logger.info(TAG, "length failed: " + e.getMessage());
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static Worker start(Task task) {
		Worker worker = new Worker(task);
		worker.start();
		return worker;
	}

	private static HttpURLConnection open(String url, Proxy proxy) throws IOException {
		URL address = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) (proxy == null ? address.openConnection()
				: address.openConnection(proxy));
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	public static class Worker extends Thread {
		private final Task task;

		Worker(Task task) {
			this.task = task;
		}

		@Override
		public void run() {
			// A file that already holds every byte needs no request.
			if (task.endPosition > 0 && task.startPosition >= task.endPosition) {
				report(EVENT_DONE, null);
				return;
			}
			HttpURLConnection connection = null;
			try {
				connection = open(task.url, null);
				if (task.startPosition > 0) {
					// The open-ended range asks for everything from startPosition on, so a file
					// holding 1000 bytes sends "bytes=1000-".
					connection.setRequestProperty("Range", "bytes=" + task.startPosition + "-");
				}
				int code = connection.getResponseCode();
				// 206 means the server honoured the range, so bytes are appended. A 200 means it
				// sent the whole resource, so the file is overwritten from the start rather than
				// doubled.
				boolean append = code == HttpURLConnection.HTTP_PARTIAL;
				if (code != HttpURLConnection.HTTP_OK && !append) {
					throw new IOException("HTTP " + code);
				}
				// After a range request, this is the number of remaining bytes in this response,
				// not the full size, and it is -1 when unknown.
				long length = connection.getContentLengthLong();
				report(EVENT_LENGTH, Long.valueOf(length));
				long received = 0;
				try (InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(task.filePath, append)) {
					byte[] buffer = new byte[8192];
					int read;
					// running is checked before each read, so a stop takes effect at the next
					// buffer, although a read that is already blocked waits until data arrives or
					// the timeout.
					while (task.running && (read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						received += read;
					}
				}
				// A stopped task returns quietly, and the partial file stays on disk.
				if (!task.running) {
					return;
				}
				// When the length is known, a stream that ends early counts as a failure: 900 of
				// 1000 bytes throws here and reaches EVENT_ERROR.
				if (length >= 0 && received != length) {
					throw new IOException("short read: " + received + " of " + length);
				}
				report(EVENT_DONE, null);
			} catch (IOException e) {
				Logger.info(TAG, "download failed: " + e.getMessage());
				// Errors seen after running was cleared are logged only.
				if (task.running) {
					report(EVENT_ERROR, e);
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		/**
		 * Events arrive on the worker thread, not the main thread, so listeners must post any UI
		 * work themselves.
		 */
		private void report(int event, Object data) {
			if (task.listener != null) {
				task.listener.onDownloadEvent(this, event, data);
			}
		}
	}
}
