/*
 * Formats a message, optionally appends a stack trace, and writes the result to the Android log
 * under CoreHost's tag unless the disabled flag is set.
 */
package com.app.log;

import android.util.Log;

import com.app.core.CoreHost;

public final class Logger {
	private static void println(int priority, Throwable throwable,
			String msg, Object... args) {
		if (!disabled) {
			// Formatting runs only when arguments are given, so a message containing a literal %
			// with no arguments is logged unchanged.
			if (0 < args.length) {
				msg = String.format(msg, args);
			}

			if (null != throwable) {
				if (null == msg) {
					msg = throwable.getMessage();
				}

				// The stack trace follows the message on a new line; if the message was null, the
				// throwable's own message takes its place.
				msg = String.format("%1$s\n%2$s", msg,
						Log.getStackTraceString(throwable));
			}

			Log.println(priority, CoreHost.TAG, msg);
		}
	}

	public static void info(String msg, Object... args) {
		Logger.println(Log.INFO, null, msg, args);
	}

	public static void error(String msg, Object... args) {
		Logger.println(Log.ERROR, null, msg, args);
	}

	private static volatile boolean disabled;
}
