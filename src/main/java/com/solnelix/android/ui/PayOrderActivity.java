package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quariro.mooding.R;

import stub.pay.PayProvider;

/**
 * Pays an order through the payment provider. Extras: allprice (yuan), title, way (payment way).
 * Returns RESULT_OK only when the order was paid.
 */
public class PayOrderActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_pay_order);
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.points_pay_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.points_pay_price)).setText(getString(R.string.vip_price_all,
				getIntent().getIntExtra("allprice", 0)));
	}

	public void pay(View view) {
		if (PayProvider.pay(getIntent().getStringExtra("title"), getIntent().getIntExtra("allprice", 0),
				String.valueOf(getIntent().getIntExtra("way", 1)))) {
			setResult(RESULT_OK);
		} else {
			Toast.makeText(this, R.string.points_pay_unpaid, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
