// Stand-in for the Umeng update SDK (hosted service, not rebuilt): keeps the settings and listener; every check reports "no update" on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static boolean updateAutoPopup = true;
	private static boolean updateCheckConfig = true;
	private static boolean updateOnlyWifi = true;
	private static int updateUIStyle = 0;
	private static boolean richNotification = false;
	private static UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	public static void setDefault() {
		updateAutoPopup = true;
		updateCheckConfig = true;
		updateOnlyWifi = true;
		updateUIStyle = 0;
		richNotification = false;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateCheckConfig(boolean checkConfig) {
		updateCheckConfig = checkConfig;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateUIStyle(int style) {
		updateUIStyle = style;
	}

	public static void setRichNotification(boolean rich) {
		richNotification = rich;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		reportNoUpdate();
	}

	public static void silentUpdate(Context context) {
		reportNoUpdate();
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	// There is no update service: the listener registered at call time hears "no update",
	// unless the listener has been cleared (set to null) before the answer is delivered.
	private static void reportNoUpdate() {
		final UmengUpdateListener current = listener;
		if (current == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				current.onUpdateReturned(UpdateStatus.No, null);
			}
		});
	}
}
