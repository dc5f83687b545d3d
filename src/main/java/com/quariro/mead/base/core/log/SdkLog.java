package com.quariro.mead.base.core.log;

import android.util.Log;

/**
 * The SDK's log, tag "mead". Messages are formatted with String.format when arguments are given;
 * a trailing Throwable argument is logged as the cause. It never throws.
 */
public class SdkLog {

	private static final String TAG = "mead";

	public static void debug(String format, Object... args) {
		try {
			Log.d(TAG, format(format, args));
		}
		catch (Throwable ignored) {
		}
	}

	public static void warn(String format, Object... args) {
		try {
			Object last = (args.length > 0) ? args[args.length - 1] : null;
			Log.w(TAG, format(format, args), (last instanceof Throwable) ? (Throwable) last : null);
		}
		catch (Throwable ignored) {
		}
	}

	public static void error(Throwable e) {
		try {
			Log.e(TAG, String.valueOf(e), e);
		}
		catch (Throwable ignored) {
		}
	}

	private static String format(String format, Object... args) {
		return (args.length == 0) ? format : String.format(format, args);
	}
}
