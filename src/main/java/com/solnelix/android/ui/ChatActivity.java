/*
 * Hosts FragmentChat in msg_content, titled with the fourth entry of planets_array.
 */
package com.solnelix.android.ui;

import android.os.Bundle;

import com.quariro.mooding.R;

/**
 * The random anonymous chat (FragmentChat).
 */
public class ChatActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_activity_frame);
		getSupportActionBar().setTitle(getResources().getStringArray(R.array.planets_array)[3]);
		// Added only on first creation: after recreation the fragment manager restores the
		// fragment, and adding another would show two.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.msg_content, new FragmentChat()).commit();
	}
}
