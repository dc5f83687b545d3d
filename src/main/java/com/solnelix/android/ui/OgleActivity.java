package com.solnelix.android.ui;

import android.os.Bundle;

import com.quariro.mooding.R;

/**
 * Look around: the users near a place (FragmentRecord).
 */
public class OgleActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_activity_frame);
		getSupportActionBar().setTitle(R.string.discover_ogle);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.msg_content, new FragmentRecord()).commit();
	}
}
