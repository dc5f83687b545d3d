/*
 * Arms and cancels a repeating, inexact one-minute alarm that starts AdService through one cached
 * PendingIntent, and skips arming whenever OffersManager reports server callbacks in use.
 * scheduleAlarm hands the work to AlarmStartTask, while scheduleAlarmAfter arms the alarm directly
 * and writes the timestamp later through a Timer. cancelAlarm zeroes the stored timestamp before
 * cancelling, and cancelIfStale cancels only when AlarmPrefs reports the timestamp is over ten
 * minutes old.
 */
package com.quariro.mead.os.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quariro.mead.AdService;
import com.quariro.mead.base.core.AsyncRunner;
import com.quariro.mead.core.common.device.DeviceInfo;
import com.quariro.mead.core.util.system.SystemServiceUtil;
import com.quariro.mead.core.util.text.StringUtil;
import com.quariro.mead.os.AdServiceCommand;
import com.quariro.mead.os.OffersManager;

import java.util.Timer;

public class AlarmScheduler {

	/**
	 * -1 marks an unset request code; getRequestCode replaces it on first use.
	 */
	private static int requestCode = -1;
	/**
	 * Built once and reused, so cancel targets the same PendingIntent that scheduling registered.
	 */
	private static PendingIntent alarmIntent;
	
	public static void scheduleAlarm(final Context context) {
		try {
			if(!OffersManager.isUsingServerCallBack()) {
				// The alarm setup and preference write run through AsyncRunner rather than on the
				// caller's thread.
				AsyncRunner.execute(new AlarmStartTask(context));
			}
		}
		catch (Throwable t) {
		}
	}
	
	public static void scheduleAlarmAfter(Context context, long delayMillis) {
		try {
			if(OffersManager.isUsingServerCallBack()) {
				return;
			}
			
			// Delays of zero or less arm nothing.
			if(delayMillis <= 0) {
				return;
			}
			
			context = context.getApplicationContext();
			
			// First fire at now plus the delay, then roughly every 60,000 ms; RTC does not wake a
			// sleeping device.
			SystemServiceUtil.getAlarmManager(context).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis()+delayMillis, 1000*60, getAlarmIntent(context));
			// The timestamp is written only once the delay has elapsed, on the Timer's own thread.
			new Timer().schedule(new StartupTimerTask(context), delayMillis);
		}
		catch (Throwable t) {
		}
	}
	
	public static void cancelAlarm(final Context context) {
		try {
			Context appContext = context.getApplicationContext();
			AlarmPrefs.clearTimestamp(context);
			SystemServiceUtil.getAlarmManager(appContext).cancel(getAlarmIntent(appContext));
		}
		catch (Throwable t) {
		}
	}
	
	public static void cancelIfStale(Context context) {
		try {
			if(AlarmPrefs.isStale(context)) {
				cancelAlarm(context);
			}
		}
		catch (Throwable t) {
		}
	}
	
	static PendingIntent getAlarmIntent(final Context context) {
		if(alarmIntent == null) {
			try {
				Context c = context.getApplicationContext();
				AdServiceCommand command = new AdServiceCommand();
				Intent intent = new Intent(context, AdService.class);
				command.applyTo(intent);
				alarmIntent = PendingIntent.getService(c, getRequestCode(c), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}
			catch (Throwable t) {
			}
		}
		
		return alarmIntent;
	}
	
	// The request code comes from a hash of the device identifiers, with a fixed fallback value.
	private static int getRequestCode(Context context) {
		if(-1 == requestCode) {
			try {
				int code = -1;
				
				String digest = StringUtil.digest(DeviceInfo.getDeviceId(context) + DeviceInfo.getSubscriberId(context) + DeviceInfo.getAndroidId(context));
				// Keeping the last 9 characters keeps the parsed number within int range; a digest
				// with any non-digit makes parseInt throw, which leaves the fallback in place.
				if (digest.length() > 9)
				{
					digest = digest.substring(digest.length() - 9, digest.length());
				}
				code = Integer.parseInt(digest) - 5;
				
				if (-1 != code) {
					requestCode = code;
				}
			}
			catch (Exception ignored) {
			}
			if (-1 == requestCode) {
				requestCode = 115029712;
			}
		}
		
		return requestCode;
	}
}
