package com.solnelix.android.utils;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class AndroidUtil {

	// ANDROID_ID, or when the device has none a random id kept in preferences, so it is never null
	// and stays the same between runs.
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("device",
				Context.MODE_PRIVATE);
		id = sp.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("deviceId", id).commit();
		}
		return id;
	}

}
