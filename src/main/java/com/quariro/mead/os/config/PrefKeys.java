package com.quariro.mead.os.config;

/**
 * The preferences file and keys of the alarm timestamps.
 */
public class PrefKeys {

	public static String getPrefsName() {
		return "mead_alarm";
	}

	public static String getTimestampKey() {
		return "alarm_ts";
	}

	public static String getSecondaryTimestampKey() {
		return "alarm_ts2";
	}
}
