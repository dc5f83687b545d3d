/*
 * Adds a dismissible ad banner to the fragment's view and requests an ad targeted by the signed-in
 * user's gender. The banner layout is inflated and appended to the first child of the root view.
 * It is made visible when an ad arrives, and its delete button removes it.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.quariro.mooding.R;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.solnelix.android.Config;

/**
 * google广告
 */
public class GoogleAdFragment extends BaseFragment {
	private AdView adView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both the root view and its first child must be ViewGroups, or these casts throw.
		final ViewGroup parentGroup = (ViewGroup) ((ViewGroup) view)
				.getChildAt(0);
		final View adLayout = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_google_ad, null);
		ImageButton ib = (ImageButton) adLayout.findViewById(R.id.delete);
		adView = (AdView) adLayout.findViewById(R.id.adView);
		ib.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parentGroup.removeView(adLayout);
			}
		});
		parentGroup.addView(adLayout);
		AdRequest adRequest = new AdRequest();
		// Gender "0" maps to male; any other value, including null, maps to female.
		if ("0".equals(Config.getAppConfig(getActivity()).getUser()
				.getGender())) {
			adRequest.setGender(AdRequest.Gender.MALE);
		} else {
			adRequest.setGender(AdRequest.Gender.FEMALE);
		}
		adView.setAdListener(new AdListener() {

			@Override
			public void onPresentScreen(Ad arg0) {
			}

			@Override
			public void onLeaveApplication(Ad arg0) {
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
			}

			@Override
			public void onDismissScreen(Ad arg0) {
			}

			@Override
			public void onReceiveAd(Ad arg0) {
				// The other listener callbacks do nothing; only a received ad changes the banner's
				// visibility.
				adLayout.setVisibility(View.VISIBLE);
			}
		});
		adView.loadAd(adRequest);
	}

}
