package com.quariro.mead.os;

import android.content.Context;
import android.content.Intent;

import com.quariro.mead.os.df.OfferWallConfig;

/**
 * The app's entry to the offer wall.
 */
public class OffersManager {

	/**
	 * True when the app's own server is told of earned points; then the SDK keeps no alarm.
	 */
	private static boolean usingServerCallBack = false;

	private static OffersManager instance;

	private final Context context;

	public static synchronized OffersManager getInstance(Context context) {
		if (instance == null) {
			instance = new OffersManager(context.getApplicationContext());
		}
		return instance;
	}

	private OffersManager(Context context) {
		this.context = context;
	}

	public static boolean isUsingServerCallBack() {
		return usingServerCallBack;
	}

	/**
	 * Shows the offer wall screen, unless the app has turned the wall off.
	 */
	public void showOffersWall() {
		if (OfferWallConfig.isEnabled()) {
			context.startActivity(new Intent(context, OffersWallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
