package com.quariro.mead.base.lib.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * URLs kept in preferences for a given time.
 */
public class UrlCache {

	private static final String EXPIRY = ".expiry";

	public static boolean put(Context context, String key, String value, long ttlMs) {
		return prefs(context).edit().putString(key, value).putLong(key + EXPIRY, System.currentTimeMillis() + ttlMs).commit();
	}

	/**
	 * The stored URL, or null when there is none or it has expired.
	 */
	public static String get(Context context, String key) {
		SharedPreferences prefs = prefs(context);
		return (System.currentTimeMillis() < prefs.getLong(key + EXPIRY, 0)) ? prefs.getString(key, null) : null;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mead_url_cache", Context.MODE_PRIVATE);
	}
}
