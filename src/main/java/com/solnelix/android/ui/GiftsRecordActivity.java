package com.solnelix.android.ui;

import android.os.Bundle;

import com.quariro.mooding.R;

/**
 * The gift records of everyone (FragmentGifts), newest or most precious first.
 */
public class GiftsRecordActivity extends BaseGoogleAd {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.points_content, new FragmentGifts()).commit();
	}
}
