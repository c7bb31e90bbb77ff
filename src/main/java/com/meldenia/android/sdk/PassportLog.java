/*
 * Sends tagged messages to logcat at six levels, each behind its own static switch and behind
 * isDebug, which stays false until UzoneService.mConfig exists with MODE_DEBUG on. The debug level
 * alone also appends a timestamped copy to PassportLog.log on external storage through one shared
 * PrintWriter, opened in the static block or later by writeLog.
 */
package com.meldenia.android.sdk;

import android.os.Environment;
import android.util.Log;

import com.meldenia.android.sdk.android.AndroidHelper;
import com.meldenia.android.sdk.internal.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PassportLog {
	/**
	 * The trailing space in the pattern separates the timestamp from the prefix in file lines.
	 */
	static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.getDefault());
	private static String TIAOSHI = "TIAOSHI>> ";

	private static boolean FATAL = true;
	public static void fatal(String tag, String msg) {
		if (!FATAL) {
			return;
		}
		if (isDebug()) {
			Log.wtf(tag, TIAOSHI + msg);
		}
	}

	private static boolean ERROR = true;
	public static void error(String tag, String msg) {
		if (!ERROR) {
			return;
		}
		if (isDebug()) {
			Log.e(tag, TIAOSHI + msg);
		}
	}

	private static boolean WARN = true;
	public static void warn(String tag, String msg) {
		if (!WARN) {
			return;
		}
		if (isDebug()) {
			Log.w(tag, TIAOSHI + msg);
		}
	}

	private static boolean INFO = true;
	public static void info(String tag, String msg) {
		if (!INFO) {
			return;
		}
		if (isDebug()) {
			Log.i(tag, TIAOSHI + msg);
		}
	}

	private static boolean DEBUG = true;
	public static void debug(String tag, String msg) {
		if (!DEBUG) {
			return;
		}
		if (isDebug()) {
			Log.d(tag, TIAOSHI + msg);
			// SimpleDateFormat is not thread-safe, and tasks log from their own threads.
			synchronized (sdf) {
				writeLog(sdf.format(new Date()) + TIAOSHI + msg);
			}
		}
	}

	private static boolean VERBOSE = true;
	public static void verbose(String tag, String msg) {
		if (!VERBOSE) {
			return;
		}
		if (isDebug()) {
			Log.v(tag, TIAOSHI + msg);
		}
	}

	static boolean isDebug() {
		if (UzoneService.mConfig == null) {
			return false;
		}
		return UzoneService.mConfig.optBoolean(Config.MODE_DEBUG, false);
	}

	static File logFile;
	static PrintWriter logWriter;
	static {
		if (AndroidHelper.isMounted()) {
			try {
				/* create log file */{// SDK log, recreated when older than two days
					logFile = new File(Environment.getExternalStorageDirectory(),
							"PassportLog.log");
					// 1000*60*60*24*2 is 172,800,000 ms, two days, which still fits in an int.
					if (logFile.exists() && (System.currentTimeMillis() - logFile.lastModified()) > (1000 * 60 * 60 * 24 * 2)) {
						if (logFile.delete()) {
							logFile = new File(Environment.getExternalStorageDirectory(),
									"PassportLog.log");
						}
					}
					// Append mode keeps earlier lines across process starts.
					logWriter = new PrintWriter(new FileWriter(logFile, true));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeLog(String text) {
		if (AndroidHelper.isMounted()) {
			try {
				// Covers storage that was unmounted when the class loaded or a failed open in the
				// static block.
				if (logWriter == null) {
					logWriter = new PrintWriter(new FileWriter(new File(Environment.getExternalStorageDirectory(),
							"PassportLog.log"), true));
				}
				logWriter.println(text);
				// Flushing each line gets it into the file right away instead of leaving it in the
				// writer's buffer.
				logWriter.flush();
			} catch (Exception e) {
				// Errors are only printed, so logging never throws to the caller.
				e.printStackTrace();
			}
		}
	}

}
