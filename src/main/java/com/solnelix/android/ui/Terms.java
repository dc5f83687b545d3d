/*
 * Activity that only inflates activity_tiaokuan on top of whatever BaseGoogleAd sets up.
 */
package com.solnelix.android.ui;

import android.os.Bundle;

import com.quariro.mooding.R;

/**
 * 服务条款
 *
 */
public class Terms extends BaseGoogleAd{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiaokuan);
	}
}
