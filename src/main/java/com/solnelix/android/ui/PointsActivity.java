package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.settings_help);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0)
			startActivity(new Intent(this, PointsHelpActivity.class));
		return super.onOptionsItemSelected(item);
	}
}
