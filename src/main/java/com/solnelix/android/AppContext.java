package com.solnelix.android;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.solnelix.android.entity.GiftuserResultList;

public class AppContext extends Application {
	/** The gift records last shown on the notes feed. */
	public static GiftuserResultList mGiftuserResultList;

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
	}

	/** Whether the app passed the store's check: true opens MainDrawer, false MainDrawerAppStrore. */
	public static boolean afterCheck() {
		return true;
	}

	/** Whether the points page offers the offer wall. */
	public static boolean ads() {
		return true;
	}
}
