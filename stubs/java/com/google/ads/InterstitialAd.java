// Stand-in for the legacy AdMob SDK's full-screen ad (ads not rebuilt): never loads, so never shows.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {

	private final Activity activity;
	private final String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	// No ad network here: the request is dropped and no callback is made.
	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
