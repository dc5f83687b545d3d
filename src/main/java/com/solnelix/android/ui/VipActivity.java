package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.quariro.mooding.R;

/**
 * VIP: buy VIP (FragmentVip) or SVIP (FragmentSVip), or see one's own (FramentMyVip). A purchase
 * finishes it with RESULT_OK.
 */
public class VipActivity extends BaseGoogleAd {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_vip);
		getSupportActionBar().setTitle(R.string.user_isvip);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.points_vip_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Fragment fragment;
				if (checkedId == R.id.points_vip_svip)
					fragment = new FragmentSVip();
				else if (checkedId == R.id.points_vip_my)
					fragment = new FramentMyVip();
				else
					fragment = new FragmentVip();
				getSupportFragmentManager().beginTransaction().replace(R.id.points_vip_content, fragment).commit();
			}
		});
		if (savedInstanceState == null)
			tabs.check(R.id.points_vip_vip);
	}
}
