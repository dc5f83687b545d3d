package com.solnelix.android.ui;

import android.os.Bundle;

import com.quariro.mooding.R;

/**
 * The points page: hosts FragmentPoints.
 */
public class PointsActivity extends BaseGoogleAd {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points);
		getSupportActionBar().setTitle(R.string.points);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.points_content, new FragmentPoints()).commit();
	}
}
