/*
 * Static help screen that only inflates its layout on top of BaseGoogleAd.
 */
package com.solnelix.android.ui;

import android.os.Bundle;

import com.quariro.mooding.R;

//金币帮助
public class PointsHelpActivity extends BaseGoogleAd{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gifts_help);
	}

}
