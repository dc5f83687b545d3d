package com.quariro.mead.base.lib.app;

import android.content.Context;

public class PackageUtils {

	/**
	 * Whether the package is installed; false for an unknown, null or empty name.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
}
