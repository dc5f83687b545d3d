/*
 * Displays a wishes text passed in the data extra and keeps it across re-creation through saved
 * state.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quariro.mooding.R;

public class GiftWordsActivity extends BaseGoogleAd {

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
        // Both the saved state and the intent use the key data.
        if (savedInstanceState != null)
            words = savedInstanceState.getString("data");
        else
            words = getIntent().getStringExtra("data");
        getSupportActionBar().setTitle(R.string.wishes);
        TextView tv = (TextView)findViewById(R.id.text);
        tv.setText(words);
    }

    /**
     * Takes a View so it can serve as a click handler; it only closes the screen.
     */
    public void onExit(View v) {
        finish();
    }
}
