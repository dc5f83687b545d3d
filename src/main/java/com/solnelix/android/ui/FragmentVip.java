/*
 * Shows three fixed VIP plans (12, 6 and 3 months) and sends the chosen price to PayOrderActivity.
 * When that screen returns RESULT_OK, it records the purchase with the server. Each buy button
 * starts payment with its own request code, and onActivityResult maps that code back to a plan
 * length. It then calls AppService.buyVip with an expiry counted from the current time. On
 * success, setVipToUser updates the cached user and closes the host activity. The prices displayed
 * and the prices sent to payment are separate literals.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 购买VIP
 */
public class FragmentVip extends BaseFragment{

    private TextView tvPerPhoto;
    private TextView tvPerPoint;
    private TextView tvPerQiubo;
    private TextView tvPerLikeMe;
    private TextView tvPerGift;
    private TextView tvPerUnlock;
    private TextView tvYearPrice;
    private TextView tvYearJiesheng;
    private TextView tvYearAll;
    private TextView tv6MonthPrice;
    private TextView tv6MonthJiesheng;
    private TextView tv6MonthAll;
    private TextView tv3MonthPrice;
    private TextView tv3MonthAll;

    private AppService service2;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_buy_vip,container,false);


        tvYearPrice = (TextView) v.findViewById(R.id.price_meiyue_year);
        tvYearJiesheng = (TextView) v.findViewById(R.id.all_price_year_jiesheng);
        tvYearAll = (TextView) v.findViewById(R.id.vip_price_all_year);

        tv6MonthPrice = (TextView) v.findViewById(R.id.price_meiyue_6month);
        tv6MonthJiesheng = (TextView) v.findViewById(R.id.all_price_6month_jiesheng);
        tv6MonthAll = (TextView) v.findViewById(R.id.vip_price_all_6month);


        tv3MonthPrice = (TextView) v.findViewById(R.id.price_meiyue_3month);
        tv3MonthAll = (TextView) v.findViewById(R.id.vip_price_all_3month);

        tvPerPhoto = (TextView) v.findViewById(R.id.pre_photo);
        tvPerPoint = (TextView) v.findViewById(R.id.pre_point);
        tvPerQiubo = (TextView) v.findViewById(R.id.pre_qiubo);
        tvPerLikeMe = (TextView) v.findViewById(R.id.pre_likeme);
        tvPerGift = (TextView) v.findViewById(R.id.pre_gift);
        tvPerUnlock = (TextView) v.findViewById(R.id.pre_unlock);

        // Each plan shows a monthly rate, a saving and a total. Each monthly rate is the total
        // divided by the months: 72 ÷ 12 = 6, 48 ÷ 6 = 8 and 30 ÷ 3 = 10. Each saving is measured
        // against the 3-month rate of 10: 12 × 10 − 72 = 48 for a year, and 6 × 10 − 48 = 12 for
        // six months.
        tvYearPrice.setText(getString(R.string.liuyuanmeiyue,6));
        tvYearJiesheng.setText(getString(R.string.jiesheng,48));
        tvYearAll.setText(getString(R.string.vip_price_all, 72));

        tv6MonthPrice.setText(getString(R.string.liuyuanmeiyue,8));
        tv6MonthJiesheng.setText(getString(R.string.jiesheng,12));
        tv6MonthAll.setText(getString(R.string.vip_price_all, 48));

        tv3MonthPrice.setText(getString(R.string.liuyuanmeiyue,10));
        tv3MonthAll.setText(getString(R.string.vip_price_all, 30));


        // Each perk resource is a format string filled with the number passed here, so its format
        // specifier must match the argument's type; 1.5 is a double.
        tvPerPhoto.setText(getString(R.string.photo24, 24));
        tvPerPoint.setText(getString(R.string.yidianwubeijifen, 1.5));
        tvPerQiubo.setText(getString(R.string.qiubohongzhawuzhe, 5));
        tvPerLikeMe.setText(getString(R.string.chakanxihuanwoderenqizhe, 7));
        tvPerGift.setText(getString(R.string.goumailiwuqizhe, 7));
        tvPerUnlock.setText(getString(R.string.jiesuozhanghaoqizhe, 7));


        // All three buttons send the same title and way=1. They differ only in allprice, which
        // repeats the totals above (72, 48, 30), and in the request code.
        Button buy12 = (Button) v.findViewById(R.id.buy12);
        Button buy6 = (Button) v.findViewById(R.id.buy6);
        Button buy3 = (Button) v.findViewById(R.id.buy3);
        buy12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),PayOrderActivity.class);
                i.putExtra("allprice",72);
                i.putExtra("title", new StringBuilder().append(getString(R.string.purchase)).append(" VIP").toString());
                i.putExtra("way",1);
                startActivityForResult(i,CODE_VIP_12);
            }
        });
        buy6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),PayOrderActivity.class);
                i.putExtra("allprice",48);
                i.putExtra("title",new StringBuilder().append(getString(R.string.purchase)).append(" VIP").toString());
                i.putExtra("way",1);
                startActivityForResult(i,CODE_VIP_6);
            }
        });
        buy3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),PayOrderActivity.class);
                i.putExtra("allprice",30);
                i.putExtra("title",new StringBuilder().append(getString(R.string.purchase)).append(" VIP").toString());
                i.putExtra("way",1);
                startActivityForResult(i,CODE_VIP_3);
            }
        });
        return v;
	}

    /**
     * These request codes link each button to its case in onActivityResult, so they must stay
     * distinct.
     */
    public static final int CODE_VIP_12 = 10;
    public static final int CODE_VIP_6 = 11;
    public static final int CODE_VIP_3 = 12;

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// On a cancelled or failed payment, it returns before any dialog is shown, so there is
		// nothing to dismiss.
		if(resultCode != Activity.RESULT_OK){
			return ;
		}

		// The dialog is dismissed in each plan's onSuccess, or straight away in the default case.
		final ProgressDialog mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.purchase) + "...");

		service2 = AppService.getInstance(getActivity());
		switch(requestCode){

		// The expiry is now plus 31,536,000,000 ms, which is 365 × 86,400,000 ms. The l suffix
		// keeps the literal a long, since the value exceeds int range.
		case CODE_VIP_12:
			service2.buyVip( "0",
                        DateUtil.dateToString(new Date(new Date().getTime()+31536000000l)),
                        "Buy VIP 1 YEAR" + "\n",
                        new ServiceFinished<Result>() {
					@Override
					public void onSuccess(Result object) {
						mProgressDialog.dismiss();
						setVipToUser("0");
						super.onSuccess(object);
					}
			});
			break;
		// 15,768,000,000 ms is 182.5 days, half the year value. The first argument, "0", is the
		// same for every plan.
		case CODE_VIP_6:
			service2.buyVip( "0",
                    DateUtil.dateToString(new Date(new Date().getTime()+15768000000l)),
					"Buy VIP 6 Month" + "\n",
					new ServiceFinished<Result>() {
				@Override
				public void onSuccess(Result object) {
					mProgressDialog.dismiss();
					setVipToUser("0");
					super.onSuccess(object);
				}
			});
			break;
		// 7,884,000,000 ms is 91.25 days, a quarter of the year value.
		case CODE_VIP_3:
			service2.buyVip( "0",
                    DateUtil.dateToString(new Date(new Date().getTime()+7884000000l)),
					"Buy VIP 3 Month" + "\n",
					new ServiceFinished<Result>() {
				@Override
				public void onSuccess(Result object) {
					mProgressDialog.dismiss();
					setVipToUser("0");
					super.onSuccess(object);
				}
			});
			break;
		// For any other request code the dialog was already shown, so it is closed here and no
		// server call is made.
		default:
			mProgressDialog.dismiss();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes vip into the cached User and saves it back through Config, then finishes the host
	 * activity with RESULT_OK. All three plans pass "0", which FramentMyVip displays with its VIP
	 * label.
	 */
	private void setVipToUser(String vip){
		User user = Config.getAppConfig(getActivity()).getUser();
		user.setVip(vip);
		Config.getAppConfig(getActivity()).setUser(user);
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
		Toast.makeText(getActivity(), R.string.chenggonggoumai, Toast.LENGTH_LONG).show();
	}
}
