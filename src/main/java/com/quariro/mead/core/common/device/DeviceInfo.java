package com.quariro.mead.core.common.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers; each is "" when it can't be read (the telephony ones need a permission
 * that the app doesn't hold, and are refused to apps from API 29 on).
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfo {

	public static String getDeviceId(Context context) {
		try {
			return orEmpty(telephony(context).getDeviceId());
		}
		catch (Throwable t) {
			return "";
		}
	}

	public static String getSubscriberId(Context context) {
		try {
			return orEmpty(telephony(context).getSubscriberId());
		}
		catch (Throwable t) {
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		try {
			return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		catch (Throwable t) {
			return "";
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String value) {
		return (value == null) ? "" : value;
	}
}
