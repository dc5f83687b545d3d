package com.quariro.mead.os.df;

import android.content.Context;

/**
 * Whether the app has the offer wall on; OffersManager shows the wall only when it is.
 */
public class OfferWallConfig {

	private static volatile boolean enabled = true;

	static boolean check(Context context, boolean isShow) {
		enabled = isShow;
		return enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
