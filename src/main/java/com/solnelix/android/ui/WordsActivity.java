/*
 * Shows a text passed in the "data" extra under the neirong title. The text is kept in saved state
 * so it survives recreation, and onExit closes the screen.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quariro.mooding.R;

public class WordsActivity extends BaseGoogleAd {

	private String words;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("data", words);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_words);
		if (savedInstanceState != null) {
			words = savedInstanceState.getString("data");
		} else
			words = getIntent().getStringExtra("data");
		getSupportActionBar().setTitle(R.string.neirong);
		TextView tv = (TextView) findViewById(R.id.text);
		tv.setText(words);
	}

	public void onExit(View view) {
		finish();
	}

}
