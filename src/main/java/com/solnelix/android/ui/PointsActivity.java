package com.solnelix.android.ui;

import android.os.Bundle;

import com.quariro.mooding.R;

/**
 * The points page.
 */
public class PointsActivity extends BaseGoogleAd {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points);
		getSupportActionBar().setTitle(R.string.points);
	}
}
