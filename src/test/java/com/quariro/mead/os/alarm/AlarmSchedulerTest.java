/*
 * Checks the repeating alarm the manager arms on app launch: an RTC alarm every 60 s that starts
 * AdService. The alarm is cancelled on app exit. AdService also cancels it when a tick finds the
 * last stamp in preferences more than ten minutes old, and that tick leaves a secondary stamp
 * behind.
 */
package com.quariro.mead.os.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quariro.mead.AdService;
import com.quariro.mead.MeadTest;
import com.quariro.mead.os.config.PrefKeys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class AlarmSchedulerTest extends MeadTest {

	/**
	 * Fetches the shadow anew on each call, so the polls below always see the current schedule.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(PrefKeys.getPrefsName(), Context.MODE_PRIVATE);
	}

	@Test
	public void appLaunchArmsTheAlarmAndAppExitCancelsIt() {
		manager.onAppLaunch();
		// The alarm may be set asynchronously, so the looper runs until exactly one is scheduled.
		waitFor(() -> alarms().getScheduledAlarms().size() == 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(60000, alarm.getIntervalMs());
		assertEquals(AdService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		manager.onAppExit();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void aTickTenMinutesAfterTheLastStampCancelsTheAlarm() {
		manager.onAppLaunch();
		waitFor(() -> alarms().getScheduledAlarms().size() == 1);
		// the stamp the launch wrote, as it is 11 minutes later
		prefs().edit().putLong(PrefKeys.getTimestampKey(), System.currentTimeMillis() - 11 * 60000).commit();
		// Firing the alarm only records a started service. Building AdService with that intent and
		// delivering a start command is what runs the tick.
		alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
		Intent tick = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AdService.class, tick).create().startCommand(0, 1);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(prefs().getLong(PrefKeys.getSecondaryTimestampKey(), 0) > 0);
	}
}
