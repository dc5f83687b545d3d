/*
 * i and e drop their messages, while iInternet and iListener write info logs under TAG plus a
 * fixed suffix.
 */
package com.solnelix.android.utils;

import android.util.Log;

public class Loger {

	private static final String TAG = "cherries";

	public Loger() {

	}

	public static void i(String msg) {

	}

	public static void e(String msg) {

	}

	public static void iInternet(String msg) {
		 Log.i(TAG + " Internet", msg);
	}

	public static void iListener(String msg) {
		Log.i(TAG + " Listerner", msg);
	}
}
