package com.quariro.mead.base.lib.app;

import android.os.Handler;
import android.os.Looper;

/**
 * The main (UI) thread: a test for being on it and a post to it.
 */
public class UiThread {

	private static final UiThread instance = new UiThread();

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static UiThread getInstance() {
		return instance;
	}

	public boolean post(Runnable task) {
		return new Handler(Looper.getMainLooper()).post(task);
	}
}
