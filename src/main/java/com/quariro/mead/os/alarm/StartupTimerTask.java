/*
 * TimerTask that scheduleAlarmAfter runs once, after its delay, to record the alarm timestamp.
 */
package com.quariro.mead.os.alarm;

import android.content.Context;

import java.util.TimerTask;

final class StartupTimerTask extends TimerTask {
	
	final Context context;
	
	StartupTimerTask(final Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		AlarmPrefs.writeTimestamp(context);
	}
}
