// Stand-in for the legacy AdMob SDK's banner view (ads not rebuilt): an empty layout that never receives an ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	// No ad network here: the request is dropped and no callback is made.
	public void loadAd(AdRequest request) {
	}
}
