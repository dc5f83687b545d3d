/*
 * Passes the stored user's lang and lat values as arguments to a new FragmentWordsNar hosted in
 * msg_content.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.entity.User;

/**
 * Encounters: the notes written near the user's place (FragmentWordsNar).
 */
public class EncounterActivity extends BaseMain {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_activity_frame);
		getSupportActionBar().setTitle(R.string.discover_encounter);
		// Added only on first creation, since a recreated activity gets the fragment and its
		// arguments back from the fragment manager. A user must be stored in Config for getLang
		// and getLat.
		if (savedInstanceState == null) {
			User user = Config.getAppConfig(this).getUser();
			Bundle args = new Bundle();
			args.putString("lang", user.getLang());
			args.putString("lat", user.getLat());
			Fragment fragment = new FragmentWordsNar();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.msg_content, fragment).commit();
		}
	}
}
