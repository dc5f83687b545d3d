/*
 * Fetches the AlarmManager system service, casting getSystemService's Object result.
 */
package com.quariro.mead.core.util.system;

import android.app.AlarmManager;
import android.content.Context;

public class SystemServiceUtil {

	public static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
