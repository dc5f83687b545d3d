/*
 * Delivers a boot-completed intent straight to BootReceiver and inspects the next alarm it leaves
 * with AlarmManager. That alarm must repeat every half hour, target JPUSHRestartReceiver and carry
 * an immutable PendingIntent.
 */
package com.solnelix.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootArmsTheHalfHourlyPushRestart() {
		Context app = RuntimeEnvironment.getApplication();
		// onReceive is called directly, so no broadcast or receiver registration is involved.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
		assertEquals(30 * 60 * 1000, alarm.interval);
		assertEquals(JPUSHRestartReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// API 31+ refuses a PendingIntent that doesn't say whether it is mutable
		assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(alarm.operation).getFlags() & PendingIntent.FLAG_IMMUTABLE);
	}
}
