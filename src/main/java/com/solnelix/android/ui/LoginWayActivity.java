/*
 * Offers two ways in: account login on a separate screen started for result, or device login keyed
 * on the device id. Both end by opening MainDrawer when AppContext.afterCheck() is true, else
 * MainDrawerAppStrore, as a new task, and finishing this screen. Device login first stores the
 * returned user. When a JPush registration id is available, it sends that id with updateOpenId and
 * navigates only after the call succeeds, storing the user it returns.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.quariro.mooding.R;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.AndroidUtil;
import com.solnelix.android.utils.Loger;

/**
 * 选择登录方式
 */
public class LoginWayActivity extends BaseGoogleAd{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginway);
	}
	
    public void acountlogin(View view)
    {
    	Intent intent = new Intent(this, AcountLogin.class);
		// Request code 0 is the one onActivityResult answers, and AcountLogin must return
		// RESULT_OK for the app to go on.
		startActivityForResult(intent, 0);
    }
    
    
    public void devicelogin(View view){
    	String uuid = AndroidUtil.getDeviceId(this);
		AppService.getInstance(this).autoRegisterOrLoginFromDeviceId(uuid, new ServiceFinished<UserResult>(this, true) {
			@Override
			public void onSuccess(UserResult object) {
				super.onSuccess(object);
				Config.getAppConfig(LoginWayActivity.this).setUser(object.getResults());
				String regId = JPushInterface.getRegistrationID(LoginWayActivity.this);
				// With a registration id, navigation happens only inside updateOpenId's onSuccess;
				// without one it happens at once.
				if (regId != null) {
					AppService.getInstance(LoginWayActivity.this).updateOpenId(Config.getAppConfig(LoginWayActivity.this).getUserId(), regId,
							new ServiceFinished<UserResult>() {
								@Override
								public void onSuccess(UserResult object) {
									super.onSuccess(object);
									Config.getAppConfig(LoginWayActivity.this).setUser(object.getResults());
									Intent intent = null;
									if (AppContext.afterCheck()) {
										intent = new Intent(LoginWayActivity.this, MainDrawer.class);
									} else {
										intent = new Intent(LoginWayActivity.this, MainDrawerAppStrore.class);
									}
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}
							});
				} else {
					Loger.i("regId获取失败");
					Intent intent = null;
					if (AppContext.afterCheck()) {
						intent = new Intent(LoginWayActivity.this, MainDrawer.class);
					} else {
						intent = new Intent(LoginWayActivity.this, MainDrawerAppStrore.class);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			}
		}, this);
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any other result, such as a cancelled login, leaves this screen open.
    	if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				Intent intent = null;
				if (AppContext.afterCheck()) {
					intent = new Intent(this, MainDrawer.class);
				} else {
					intent = new Intent(this, MainDrawerAppStrore.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
    }
}
