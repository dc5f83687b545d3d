/*
 * Shows the activity_adsforpoint layout on a Base screen and adds no logic of its own.
 */
package com.solnelix.android.ui;

import android.os.Bundle;

import com.quariro.mooding.R;

public class AdsForPointActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adsforpoint);
	}

}
