package com.quariro.mead;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quariro.mead.os.AdServiceCommand;
import com.quariro.mead.os.alarm.AlarmPrefs;
import com.quariro.mead.os.alarm.AlarmScheduler;

/**
 * The target of the SDK's repeating alarm. Each tick records its time and cancels the alarm once
 * the app has not renewed it for ten minutes; then the service stops.
 */
public class AdService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (AdServiceCommand.isAlarmTick(intent)) {
			AlarmPrefs.writeSecondaryTimestamp(this);
			AlarmScheduler.cancelIfStale(this);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
