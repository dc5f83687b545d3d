/*
 * Offers three SVIP plans with fixed prices and perks filled into format strings. Each buy button
 * starts PayOrderActivity for a result, passing that plan's total price and its own request code.
 * When the payment screen returns RESULT_OK, onActivityResult maps the request code to a duration
 * and calls AppService.buyVip with type "2" and an expiry date counted from now. A progress dialog
 * stays up until the call succeeds. On success, setVipToUser saves the new type on the cached user
 * and finishes the host activity with RESULT_OK.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.DateUtil;

import java.util.Date;

public class FragmentSVip extends Fragment {

	/**
	 * Request codes that onActivityResult switches on to choose the plan length, so the three
	 * values must stay distinct.
	 */
	public static final int CODE_SVIP_12 = 20;
	public static final int CODE_SVIP_6 = 21;
	public static final int CODE_SVIP_3 = 22;

	private TextView tvYearPrice, tvYearJiesheng, tvYearAll;
	private TextView tv6MonthPrice, tv6MonthJiesheng, tv6MonthAll;
	private TextView tv3MonthPrice, tv3MonthAll;

	private TextView tvPerPoint, tvPerUnlock, tvPerGift, tvPerQiubo, tvPerPhoto;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.activity_buy_svip, container, false);

		tvYearPrice = (TextView) v.findViewById(R.id.price_meiyue_year);
		tvYearJiesheng = (TextView) v.findViewById(R.id.all_price_year_jiesheng);
		tvYearAll = (TextView) v.findViewById(R.id.vip_price_all_year);

		tv6MonthPrice = (TextView) v.findViewById(R.id.price_meiyue_6month);
		tv6MonthJiesheng = (TextView) v
				.findViewById(R.id.all_price_6month_jiesheng);
		tv6MonthAll = (TextView) v.findViewById(R.id.vip_price_all_6month);

		tv3MonthPrice = (TextView) v.findViewById(R.id.price_meiyue_3month);
		tv3MonthAll = (TextView) v.findViewById(R.id.vip_price_all_3month);

		tvPerPhoto = (TextView) v.findViewById(R.id.pre_photo);
		tvPerPoint = (TextView) v.findViewById(R.id.pre_point);
		tvPerQiubo = (TextView) v.findViewById(R.id.pre_qiubo);
		tvPerGift = (TextView) v.findViewById(R.id.pre_gift);
		tvPerUnlock = (TextView) v.findViewById(R.id.pre_unlock);

		// Each total is the monthly price times the months: 10 × 12 = 120, 12 × 6 = 72 and 15 × 3
		// = 45. The saving is measured against the 3-month rate of 15 a month: 15 × 12 − 120 = 60
		// and 15 × 6 − 72 = 18. These totals repeat the "allprice" extras sent by the buttons
		// below.
		tvYearPrice.setText(getString(R.string.liuyuanmeiyue, 10));
		tvYearJiesheng.setText(getString(R.string.jiesheng, 60));
		tvYearAll.setText(getString(R.string.vip_price_all, 120));
		tv6MonthPrice.setText(getString(R.string.liuyuanmeiyue, 12));
		tv6MonthJiesheng.setText(getString(R.string.jiesheng, 18));
		tv6MonthAll.setText(getString(R.string.vip_price_all, 72));
		tv3MonthPrice.setText(getString(R.string.liuyuanmeiyue, 15));
		tv3MonthAll.setText(getString(R.string.vip_price_all, 45));

		tvPerPhoto.setText(getString(R.string.photo24, 36));
		tvPerPoint.setText(getString(R.string.yidianwubeijifen, 2));
		tvPerQiubo.setText(getString(R.string.qiubohongzhawuzhe, 5));
		tvPerGift.setText(getString(R.string.goumailiwuqizhe, 5));
		tvPerUnlock.setText(getString(R.string.jiesuozhanghaoqizhe, 5));

		Button buy12 = (Button) v.findViewById(R.id.buy12);
		Button buy6 = (Button) v.findViewById(R.id.buy6);
		Button buy3 = (Button) v.findViewById(R.id.buy3);

		// The three handlers differ only in price and request code; title and "way" are the same
		// for all of them.
		buy12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PayOrderActivity.class);
				intent.putExtra("allprice", 120);
				intent.putExtra("title", getString(R.string.purchase) + " SVIP");
				intent.putExtra("way", 1);
				startActivityForResult(intent, CODE_SVIP_12);
			}
		});
		buy6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PayOrderActivity.class);
				intent.putExtra("allprice", 72);
				intent.putExtra("title", getString(R.string.purchase) + " SVIP");
				intent.putExtra("way", 1);
				startActivityForResult(intent, CODE_SVIP_6);
			}
		});
		buy3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PayOrderActivity.class);
				intent.putExtra("allprice", 45);
				intent.putExtra("title", getString(R.string.purchase) + " SVIP");
				intent.putExtra("way", 1);
				startActivityForResult(intent, CODE_SVIP_3);
			}
		});
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();
		// Nothing is bought unless the payment screen reports RESULT_OK; any other result goes
		// straight to the superclass call.
		if (resultCode == Activity.RESULT_OK) {

			// The dialog is dismissed only in a success callback or in the default branch below.
			final ProgressDialog mProgressDialog = ProgressDialog.show(
					getActivity(), null, getString(R.string.purchase) + "...");

			AppService service = AppService.getInstance(getActivity());
			switch (requestCode) {
			case CODE_SVIP_12:
				// 31536000000 ms is 365 days (365 × 24 × 3600 × 1000); it is added to the current
				// time, and DateUtil formats the sum as the expiry.
				service.buyVip("2", DateUtil.dateToString(new Date(
						(new Date()).getTime() + 31536000000L)),
						"Buy SVIP 1 YEAR\n", new ServiceFinished<Result>() {
							// The dialog is dismissed before setVipToUser finishes the host
							// activity, so it does not outlive its window.
							public void onSuccess(Result object) {
								mProgressDialog.dismiss();
								setVipToUser("2");
								super.onSuccess(object);
							}
						});
				break;
			case CODE_SVIP_6:
				// 15768000000 ms is 182.5 days, half of the 365-day year used above.
				service.buyVip("2", DateUtil.dateToString(new Date(
						(new Date()).getTime() + 15768000000L)),
						"Buy SVIP 6 Month\n", new ServiceFinished<Result>() {
							public void onSuccess(Result object) {
								mProgressDialog.dismiss();
								setVipToUser("2");
								super.onSuccess(object);
							}
						});
				break;
			case CODE_SVIP_3:
				// 7884000000 ms is 91.25 days, a quarter of the 365-day year.
				service.buyVip("2", DateUtil.dateToString(new Date(
						(new Date()).getTime() + 7884000000L)),
						"Buy SVIP 3 Month\n", new ServiceFinished<Result>() {
							public void onSuccess(Result object) {
								mProgressDialog.dismiss();
								setVipToUser("2");
								super.onSuccess(object);
							}
						});
				break;
			default:
				mProgressDialog.dismiss();
				break;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the cached user from Config, sets its VIP type and writes it back so the change is
	 * saved. It then gives the host activity RESULT_OK before finishing it, so whatever started
	 * the host learns that the purchase went through.
	 */
	private void setVipToUser(String vipType) {
		User user = Config.getAppConfig(getActivity()).getUser();
		user.setVip(vipType);
		Config.getAppConfig(getActivity()).setUser(user);
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
		Toast.makeText(getActivity(), R.string.chenggonggoumai, Toast.LENGTH_LONG)
				.show();
	}

}
