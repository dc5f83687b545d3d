package com.quariro.mead.os;

import android.content.Intent;

/**
 * The command extra that marks a start of AdService as the alarm's tick.
 */
public class AdServiceCommand {

	private static final String EXTRA = "com.quariro.mead.command";
	private static final int ALARM_TICK = 1;

	public void applyTo(Intent intent) {
		intent.putExtra(EXTRA, ALARM_TICK);
	}

	public static boolean isAlarmTick(Intent intent) {
		return intent != null && intent.getIntExtra(EXTRA, 0) == ALARM_TICK;
	}
}
