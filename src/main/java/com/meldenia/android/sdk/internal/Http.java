/*
 * Blocking helpers for HTTP and for files, all reading and writing UTF-8 text. http_post and
 * http_get both get their connection from open and read it with reply, which returns the body for
 * every status and always disconnects. readFile and Config.read_config reuse readStream.
 */
package com.meldenia.android.sdk.internal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP and file helpers; each call blocks, so they run on the AsyncTasks' threads.
 */
public class Http {
	/**
	 * Milliseconds, so each connect and each read may wait up to 15 seconds.
	 */
	static final int TIMEOUT = 15000;

	/**
	 * Posts the body as UTF-8 JSON and returns the reply text.
	 */
	public static String http_post(String url, String body) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return reply(conn);
	}

	public static String http_get(String url) throws Exception {
		return reply(open(url));
	}

	public static String readFile(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return readStream(in);
		} finally {
			in.close();
		}
	}

	public static void writeFile(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	static String readStream(InputStream in) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		// With a 4096-byte chunk, read returns at least 1 until the end of the stream gives -1, so
		// the test against zero stops only at the end.
		for (int n; (n = in.read(chunk)) > 0;) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	static String reply(HttpURLConnection conn) throws Exception {
		try {
			int code = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream, so a 404 with a body returns
			// that body as text instead of throwing.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				throw new Exception("HTTP " + code);
			}
			try {
				return readStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
