/*
 * Keeps the alarm timestamp in the app's private SharedPreferences file named by PrefKeys.
 * writeTimestamp stores the current time, clearTimestamp resets it to 0, and isStale compares it
 * with the clock; a secondary timestamp goes under its own key. Every method swallows any
 * Throwable, so a failed read yields 0 and a failed write leaves the old value.
 */
package com.quariro.mead.os.alarm;

import android.content.Context;

import com.quariro.mead.os.config.PrefKeys;

public class AlarmPrefs {
	
	private static long readLong(final Context context, final String key) {
		long value = 0;
		try {
			value = context.getSharedPreferences(PrefKeys.getPrefsName(), Context.MODE_PRIVATE).getLong(key, 0);
		}
		catch (Throwable t) {
		}
		
		return value;
	}
	
	static void writeTimestamp(final Context context) {
		try {
			context.getSharedPreferences(PrefKeys.getPrefsName(), Context.MODE_PRIVATE).edit().putLong(PrefKeys.getTimestampKey(), System.currentTimeMillis()).commit();
		}
		catch (Throwable t) {
		}
	}
	
	static void clearTimestamp(final Context context) {
		try {
			context.getSharedPreferences(PrefKeys.getPrefsName(), Context.MODE_PRIVATE).edit().putLong(PrefKeys.getTimestampKey(), 0).commit();
		}
		catch (Throwable t) {
		}
	}
	
	public static void writeSecondaryTimestamp(final Context context) {
		try {
			context.getSharedPreferences(PrefKeys.getPrefsName(), Context.MODE_PRIVATE).edit().putLong(PrefKeys.getSecondaryTimestampKey(), System.currentTimeMillis()).commit();
		}
		catch (Throwable t) {
		}
	}
	
	static boolean isStale(final Context context) {
		boolean stale = false;
		try {
			long last = readLong(context, PrefKeys.getTimestampKey());
			// Stale means more than 10 minutes (600,000 ms) since the last write; a cleared or
			// missing value reads as 0 and so counts as stale.
			if((System.currentTimeMillis()-last) > (10*1000*60)) {
				stale = true;
			}
		}
		catch (Throwable t) {
		}
		
		return stale;
	}
}
