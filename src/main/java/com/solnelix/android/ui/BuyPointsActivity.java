/*
 * Offers three point packages, each a button whose index ties together POINTS, PRICES and BUTTONS.
 * That index doubles as the request code for PayOrderActivity, so onActivityResult recovers which
 * package was paid for.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quariro.mooding.R;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.service.tong.ServiceFinished;

/**
 * Buys a package of points through PayOrderActivity; once paid the points are booked (BUY) and
 * FragmentPoints reloads.
 */
public class BuyPointsActivity extends Base {
	/**
	 * Parallel to PRICES and BUTTONS: entry i of each describes one package, for example index 1
	 * is 1300 points at price 12.
	 */
	private static final int[] POINTS = { 600, 1300, 3500 };
	private static final int[] PRICES = { 6, 12, 30 };
	private static final int[] BUTTONS = { R.id.points_buy0, R.id.points_buy1, R.id.points_buy2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_buy);
		getSupportActionBar().setTitle(R.string.buy_points);
		for (int i = 0; i < BUTTONS.length; i++) {
			// A final copy of i for the listener, since the changing loop variable cannot be
			// captured by the anonymous class.
			final int index = i;
			Button button = (Button) findViewById(BUTTONS[i]);
			button.setText(getString(R.string.points_buy_package, POINTS[i], PRICES[i]));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(BuyPointsActivity.this, PayOrderActivity.class);
					i.putExtra("allprice", PRICES[index]);
					i.putExtra("title", getString(R.string.purchase) + " " + POINTS[index] + " " + getString(R.string.points));
					i.putExtra("way", 1);
					// The index is the request code, so it must stay within 0 to 2 to index POINTS
					// later.
					startActivityForResult(i, index);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed payment books nothing.
		if (resultCode != RESULT_OK)
			return;
		// Example: request code 2 books 3500 points. On success a toast with 3500 and "+" is
		// shown, FragmentPoints.buyPoints becomes 3500 and the screen closes.
		service.postPointrecord(POINTS[requestCode], "BUY", new ServiceFinished<PointrecordResult>(this, true) {
			@Override
			public void onSuccess(PointrecordResult object) {
				super.onSuccess(object);
				PointToast.toast(BuyPointsActivity.this, POINTS[requestCode], "+");
				FragmentPoints.buyPoints = POINTS[requestCode];
				finish();
			}
		});
	}
}
