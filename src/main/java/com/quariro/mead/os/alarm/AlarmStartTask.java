/*
 * Runnable queued by AlarmScheduler.scheduleAlarm: it records the current time as the alarm
 * timestamp, then arms a repeating inexact alarm that first fires one minute later and about every
 * minute after, using the shared cached PendingIntent.
 */
package com.quariro.mead.os.alarm;

import android.app.AlarmManager;
import android.content.Context;

import com.quariro.mead.core.util.system.SystemServiceUtil;

final class AlarmStartTask implements Runnable {
	
	final Context context;
	
	AlarmStartTask(final Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			Context context = this.context.getApplicationContext();
			AlarmPrefs.writeTimestamp(context);
			long first = System.currentTimeMillis() + 1000*60;
			SystemServiceUtil.getAlarmManager(context).setInexactRepeating(AlarmManager.RTC, first, 1000*60, AlarmScheduler.getAlarmIntent(context));
		}
		catch (Throwable ignored) {
		}
	}
}
