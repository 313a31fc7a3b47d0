// Stand-in for the maker's update and ad server, which can't be had (see the class comment).
package com.veltanor.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the maker's update and ad server, which can't be had. It serves one folder:
 * <ul>
 * <li>GET /update?version=N&amp;channel=C: key=value lines; version is the newest APK's (from names
 * channellock-&lt;versionCode&gt;.apk, 0 when none) and, when it is newer than N, file, size and md5.
 * <li>GET /ad: file, size and md5 of the ad package ads.zip (404 without one).
 * <li>GET or HEAD /&lt;name&gt;: a file of the folder, honouring Range (206 and Content-Range).
 * </ul>
 * Sizes and MD5s are computed from the files. Run: java stubs/server/com/veltanor/stubs/UpdateServer.java FOLDER PORT
 * (the app's manifest meta-data UPDATE_SERVER names http://localhost:8091/); tests start it in-process.
 */
public class UpdateServer {
	private static final Pattern APK = Pattern.compile("channellock-(\\d+)\\.apk");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final File folder;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/** Each request as "METHOD /path", with " bytes=N-" when it asked a range. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/** When 0 or more, a file's body is cut after that many bytes, like a dropped connection. */
	public volatile long cutAfter = -1;

	public UpdateServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(new File(args[0]), Integer.parseInt(args[1]));
		server.start();
		System.out.println("Serving " + args[0] + " at http://localhost:" + server.getPort() + "/");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		requests.add(exchange.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
		try {
			if (path.equals("/update")) {
				sendText(exchange, update(exchange.getRequestURI().getQuery()));
			} else if (path.equals("/ad")) {
				File zip = new File(folder, "ads.zip");
				if (zip.isFile()) {
					sendText(exchange, describe(zip));
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
			} else {
				File file = new File(folder, path.substring(1));
				if (path.indexOf('/', 1) < 0 && file.isFile()) {
					sendFile(exchange, file, range);
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
			}
		} finally {
			exchange.close();
		}
	}

	private String update(String query) throws IOException {
		int asked = 0;
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("version=")) {
				asked = Integer.parseInt(pair.substring(8));
			}
		}
		File newest = null;
		int version = 0;
		File[] files = folder.listFiles();
		for (File file : files == null ? new File[0] : files) {
			Matcher m = APK.matcher(file.getName());
			if (m.matches() && Integer.parseInt(m.group(1)) > version) {
				version = Integer.parseInt(m.group(1));
				newest = file;
			}
		}
		return "version=" + version + "\n" + (version > asked ? describe(newest) : "");
	}

	private static String describe(File file) throws IOException {
		return "file=" + file.getName() + "\nsize=" + file.length() + "\nmd5=" + md5(file) + "\n";
	}

	private static void sendText(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private void sendFile(HttpExchange exchange, File file, String range) throws IOException {
		Headers headers = exchange.getResponseHeaders();
		long length = file.length();
		long start = 0;
		long end = length - 1;
		int code = 200;
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m != null && m.matches()) {
			start = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) {
				end = Math.min(end, Long.parseLong(m.group(2)));
			}
			if (start > end) {
				headers.set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			headers.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		long count = end - start + 1;
		headers.set("Accept-Ranges", "bytes");
		headers.set("Content-Type", "application/octet-stream");
		if (exchange.getRequestMethod().equals("HEAD")) {
			headers.set("Content-Length", String.valueOf(count));
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, count == 0 ? -1 : count);
		long left = cutAfter >= 0 ? Math.min(count, cutAfter) : count;
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(start);
			OutputStream out = exchange.getResponseBody();
			byte[] buffer = new byte[8192];
			int read;
			while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
				out.write(buffer, 0, read);
				left -= read;
			}
			out.flush();
		}
	}

	private static String md5(File file) throws IOException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
