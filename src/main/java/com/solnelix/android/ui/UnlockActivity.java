/*
 * Screen that lets the stored user spend points to unlock the account. onCreate shows the price,
 * which is a base of 200 passed through User.getRealPrice. unlock compares the stored points with
 * that price. If they are enough, it calls AppService.unlockByPoint; on success it calls the
 * outPrison endpoint, then charges and saves the local user. With too few points it opens a dialog
 * leading to PointsActivity.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.net.RestApi;

/**
 * 解禁逻辑
 *
 */
public class UnlockActivity extends BaseGoogleAd{
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock);
		
		tvTitle=(TextView) findViewById(R.id.title);
		User user = Config.getAppConfig(this).getUser();
		// The base cost of 200 becomes the shown and charged amount through getRealPrice, so the
		// title, the check in unlock and the deduction all use the same figure.
		int cost=200;
		tvTitle.setText(getString(R.string.spend_point_to_unlock,user.getRealPrice(cost)));
		getSupportActionBar().setTitle(R.string.unlock);
	}
	
	public void unlock(View view){
		final User user = Config.getAppConfig(this).getUser();
		int cost=200;
		// Points equal to the price are enough: with 200 points and a real price of 200, the
		// unlock request is sent.
		if(Config.getAppConfig(this).getUser().getPoint()>=user.getRealPrice(cost)){
			AppService.getInstance(this).unlockByPoint(new ServiceFinished(this, true){
				@Override
				public void onSuccess(Object object) {
					super.onSuccess(object);
					new HttpUtil(UnlockActivity.this).ajax(RestApi.getUrl("outPrison?userId=")+user.getId(), String.class, new AjaxCallback<String>(){
						@Override
						public void callback(String url, String object,
								AjaxStatus status) {

							super.callback(url, object, status);
							// The stored user is read again here. Its points are reduced by the
							// real price, its status is set to "0", and it is saved before the
							// screen closes.
							User user = Config.getAppConfig(UnlockActivity.this).getUser();
							user.setPoint(user.getPoint()-user.getRealPrice(200));
							user.setStatus("0");
							Config.getAppConfig(UnlockActivity.this).setUser(user);
							Toast.makeText(UnlockActivity.this , R.string.done_upper,Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}
			});
		}else{
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
			.setMessage(getResources().getString(R.string.bid_current_points_not_enough))
			.setPositiveButton(R.string.points_earned,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							startActivity(new Intent(UnlockActivity.this, PointsActivity.class));
						}
					}).show();
		}
	}
}
