package com.solnelix.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

public class StringUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	// Relative time such as "5 minutes ago"; older than a week shows the date. A null date gives "".
	public static String friendly_time(Context context, Date time) {
		if (time == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - time.getTime();
		if (diff < MINUTE) {
			return "just now";
		}
		if (diff < HOUR) {
			return plural(diff / MINUTE, "minute");
		}
		if (diff < DAY) {
			return plural(diff / HOUR, "hour");
		}
		if (diff < 2 * DAY) {
			return "yesterday";
		}
		if (diff < 7 * DAY) {
			return plural(diff / DAY, "day");
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
	}

	private static String plural(long n, String unit) {
		return n + " " + unit + (n == 1 ? "" : "s") + " ago";
	}

}
