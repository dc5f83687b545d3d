package com.quariro.mead.base.lib.app;

import android.content.Context;
import android.content.Intent;

public class AppLauncher {

	/**
	 * Starts the package's launcher activity in a new task; false if it has none.
	 */
	public static boolean launch(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}
}
