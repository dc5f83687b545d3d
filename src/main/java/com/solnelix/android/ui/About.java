package com.solnelix.android.ui;

import android.os.Bundle;

import com.quariro.mooding.R;

/**
 * About the app, opened from the settings ("about").
 */
public class About extends BaseGoogleAd{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		getSupportActionBar().setTitle(R.string.pref_about);
	}
}
