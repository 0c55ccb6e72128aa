/*
 * Filters by a static minimum level, then writes through android.util.Log under one fixed tag. The
 * formatting entry points prefix a caller tag and apply String.format only when arguments are
 * given. They pull out a trailing Throwable so its stack trace can be appended.
 */
package com.seldania.sdk.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The SDK's logger. Messages below the current level (an android.util.Log priority)
 * are dropped. The v/d/i/w/e variants take a format string and its arguments; a
 * Throwable as the last argument is logged with its stack trace.
 */
public final class BtLog {
	private static final String TAG = "SeldaNia";
	/**
	 * Android priorities rise from VERBOSE to ASSERT, so the default WARN drops v, d and i calls
	 * until setLogLevel lowers it.
	 */
	private static int logLevel = Log.WARN;

	private BtLog() {}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void log(int level, String message) {
		log(level, message, null);
	}

	public static void log(int level, String message, Throwable t) {
		// The same level check as the formatting path, so direct log calls obey setLogLevel too.
		if (level < logLevel) return;
		if (t != null) {
			message = message + '\n' + Log.getStackTraceString(t);
		}
		Log.println(level, TAG, message);
	}

	private static void log(int level, String tag, String format, Object[] args) {
		if (level < logLevel) return;
		String message = format;
		Throwable t = null;
		// With no arguments the format is logged verbatim, so text such as 100% needs no escaping.
		if (args.length > 0) {
			if (args[args.length - 1] instanceof Throwable) {
				t = (Throwable) args[args.length - 1];
			}
			try {
				// A trailing Throwable stays in args, and String.format ignores surplus arguments.
				// So e(TAG, "Unable to create the plugin of service %s", "App", ex) logs
				// "PluginManager: Unable to create the plugin of service App" followed by the
				// trace.
				message = String.format(format, args);
			}
			catch (IllegalFormatException e) {
				// The text held a stray '%' (a URL, say): log it as it is.
			}
		}
		log(level, tag + ": " + message, t);
	}

	public static void v(String tag, String format, Object... args) {
		log(Log.VERBOSE, tag, format, args);
	}

	public static void d(String tag, String format, Object... args) {
		log(Log.DEBUG, tag, format, args);
	}

	public static void i(String tag, String format, Object... args) {
		log(Log.INFO, tag, format, args);
	}

	public static void w(String tag, String format, Object... args) {
		log(Log.WARN, tag, format, args);
	}

	public static void e(String tag, String format, Object... args) {
		log(Log.ERROR, tag, format, args);
	}
}
