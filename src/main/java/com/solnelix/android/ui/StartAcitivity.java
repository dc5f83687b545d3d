/*
 * Launch screen that decides where the user goes next. onCreate may first restart the activity
 * once to apply a saved language. It then signs in with the stored username and password, or with
 * a device id, and the callbacks lead either into afterLogin or to a delayed jump to AcountLogin.
 * afterLogin waits 800 ms and routes to profile completion, the lock screen or the main screen,
 * and the locked field tells it to add UnlockActivity on top. Analytics and push tracking are
 * paired across onResume and onPause.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quariro.mooding.R;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.entity.ErrorCode;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.AndroidUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.way.locus.LoginActivity;

import java.util.Locale;

public class StartAcitivity extends Activity{
	/**
	 * Taglines shown in the detail view when the saved language is zh. With one entry, the random
	 * pick in onCreate always lands on index 0.
	 */
	public static final String[] starts = new String[]{
		"一场浪漫的约会，从漫约开始"
	};

	/**
	 * Made visible only when a stored user with an id exists; otherwise it is hidden with GONE.
	 */
	private TextView skip;

	/**
	 * False only in the copy this activity starts after switching locale, so the language check
	 * runs at most once per launch chain.
	 */
	private boolean needCheckLang = true;
	/**
	 * Set when a login callback reports ErrorCode.zhanghusuoding, and read by afterLogin's delayed
	 * task to stack UnlockActivity over the main screen. It is set before afterLogin is called, so
	 * the task sees the new value.
	 */
	private boolean locked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
		setContentView(R.layout.activity_start);
		skip = (TextView) findViewById(R.id.skip);
		needCheckLang = getIntent().getBooleanExtra("needCheckLang", true);
		
		if(needCheckLang ){
			String lang = Config.getAppConfig(this).loadLanguage();
			// A saved language that differs from the device default is applied to the resource
			// configuration, and the activity restarts itself so the new locale is used. The false
			// extra keeps the restarted copy from repeating this step, and return stops this
			// instance before any login request is sent.
			if(lang != null && !lang.equals(Locale.getDefault().getLanguage())){
				Configuration config = getResources().getConfiguration();
				config.locale =  new Locale(lang); 
				getBaseContext().getResources().updateConfiguration(config, null);
				Intent intent = new Intent();
				intent.putExtra("needCheckLang", false);
				intent.setClass(this, StartAcitivity.class);
				startActivity(intent);
				finish();
				return;
			}
		}
		
		if("zh".equals(Config.getAppConfig(this).loadLanguage())){
			TextView tv = (TextView) this.findViewById(R.id.detail);
			// Math.random() is in [0,1), so multiplying by the array length gives an index from 0
			// to length-1. With the single tagline, 0.73 * 1 casts to 0.
			int index = (int) (Math.random() * (starts.length));
			tv.setText(starts[index]);
		}
		
		
		User user = Config.getAppConfig(this).getUser();
		 
		// Same condition as the login branch below. A stored user with an id sees skip and is
		// signed in with saved credentials or a stored device id; anyone else is registered or
		// signed in from this device's id.
		if (user != null && user.getId() != null) {
			skip.setVisibility(View.VISIBLE);
		} else {
			skip.setVisibility(View.GONE);
		}
		if (user != null && user.getId() != null) {
			String passwd = Config.getAppConfig(this).loadPassword();
			// Without a username or saved password, the stored device id is used instead. If the
			// device id is also null, no request is made and the screen stays with skip visible.
			if (user.getUsername() == null || passwd == null) {
				if(user.getDeviceid() != null){
					AppService.getInstance(this).autoRegisterOrLoginFromDeviceId(user.getDeviceid(),
							new ServiceFinished<UserResult>() {
								@Override
								public void onSuccess(UserResult object) {
									super.onSuccess(object);
									// The returned user replaces the stored one before afterLogin
									// runs, because afterLogin reads it for the type check and the
									// openid comparison.
									Config.getAppConfig(StartAcitivity.this)
											.setUser(object.getResults());
									afterLogin();
								}
								
								@Override
								public void onNotSuccess(StringResult result){
									super.onFinished();
									// A result equal to ErrorCode.zhanghusuoding still proceeds to
									// the main flow but marks the account as locked. Any other
									// not-success result sends the user to AcountLogin after 800
									// ms.
									if(ErrorCode.zhanghusuoding.equals(result.getResults())){
										locked = true;
										afterLogin();
									}else{
									//登录失败则跳转到登陆
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												// isFinishing stops AcountLogin from being started
												// if the activity was already closed during the
												// delay, for example through skip.
												if (isFinishing())
													return;
												startActivity(new Intent(StartAcitivity.this, AcountLogin.class));
												finish();
											}
										}, 800);
									}
								}
								@Override
								public void onFailed(Result result){
									// A failed request takes the same delayed path to AcountLogin
									// as a rejected login.
									super.onFailed(result);
						            //登录失败则跳转到登陆
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											if (isFinishing())
												return;
											startActivity(new Intent(StartAcitivity.this, AcountLogin.class));
											finish();
										}
									}, 800);
								}
							}, this);
				}
			} else {
				String username = user.getUsername();
				AppService.getInstance(this).login(username, passwd,
						new ServiceFinished<UserResult>() {
							@Override
							public void onSuccess(UserResult object) {
								super.onSuccess(object);
								// Unlike the device id callbacks, this one continues only when the
								// result reports success; otherwise nothing further happens here.
								if (object.isSuccess()) {
									Config.getAppConfig(StartAcitivity.this)
											.setUser(object.getResults());
									afterLogin();
								} 
							}


							@Override
							public void onNotSuccess(StringResult result){
								super.onFinished();
								if(ErrorCode.zhanghusuoding.equals(result.getResults())){
									locked = true;
									afterLogin();
								}else{
					            	//登录失败则跳转到登陆
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											if (isFinishing())
												return;
											startActivity(new Intent(StartAcitivity.this, AcountLogin.class));
											finish();
										}
									}, 800);
								}
							}
							@Override
							public void onFailed(Result result){
								super.onFailed(result);
					            //登录失败则跳转到登陆
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										if (isFinishing())
											return;
										startActivity(new Intent(StartAcitivity.this, AcountLogin.class));
										finish();
									}
								}, 800);
							}
						}, this);
			}
		} else {
			// No stored user with an id, so AndroidUtil.getDeviceId registers or signs in this
			// device. The three outcomes match the stored device id branch.
			AppService.getInstance(this).autoRegisterOrLoginFromDeviceId(AndroidUtil.getDeviceId(this),
					new ServiceFinished<UserResult>() {
						@Override
						public void onSuccess(UserResult object) {
							super.onSuccess(object);
							Config.getAppConfig(StartAcitivity.this)
									.setUser(object.getResults());
							afterLogin();
						}
						
						@Override
						public void onNotSuccess(StringResult result){
							super.onFinished();
							if(ErrorCode.zhanghusuoding.equals(result.getResults())){
								locked = true;
								afterLogin();
							}else{
							//登录失败则跳转到登陆
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (isFinishing())
											return;
										startActivity(new Intent(StartAcitivity.this, AcountLogin.class));
										finish();
									}
								}, 800);
							}
						}
						@Override
						public void onFailed(Result result){
							super.onFailed(result);
				            //登录失败则跳转到登陆
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (isFinishing())
										return;
									startActivity(new Intent(StartAcitivity.this, AcountLogin.class));
									finish();
								}
							}, 800);
						}
					}, this);
					}
	}

	private void afterAdsShow() {

	}

	/**
	 * Leaves at once without waiting for login: to LoginActivity when a lock password is saved,
	 * otherwise to MainDrawer or MainDrawerAppStrore depending on AppContext.afterCheck(). Unlike
	 * afterLogin, it checks neither the user type nor the locked flag, and it does not read its
	 * View argument.
	 */
	public void skip(View v) {
		if (Config.getAppConfig(this).getLockPassword() != null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent;
			if (AppContext.afterCheck()) {
				intent = new Intent(this, MainDrawer.class);
			} else
				intent = new Intent(this, MainDrawerAppStrore.class);
			startActivity(intent);
			finish();
		}
	}


	private void afterLogin() {
		// Routing is delayed 800 ms, while the openid update below starts right away. Inside the
		// task the order is: type check first, then lock password, then main screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				if (isFinishing())
					return;
				User user = Config.getAppConfig(StartAcitivity.this).getUser();
				// A user whose type is null must finish the profile in MustCompleteActivity first.
				// A null user skips this and goes on to the lock-password check.
				if (user != null && user.getType() == null) {
					startActivity(new Intent(StartAcitivity.this, MustCompleteActivity.class));
					finish();
				} else {
					if (Config.getAppConfig(StartAcitivity.this).getLockPassword() != null) {
						Intent intent = new Intent(StartAcitivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent;
						if (AppContext.afterCheck()) {
							intent = new Intent(StartAcitivity.this, MainDrawer.class);
						} else
							intent = new Intent(StartAcitivity.this, MainDrawerAppStrore.class);
						startActivity(intent);
						// UnlockActivity is started after the main screen so it sits on top of it
						// in the back stack.
						if (locked)
							startActivity(new Intent(StartAcitivity.this, UnlockActivity.class));
						finish();
					}
				}
			}
		}, 800);
		
		// The push registration id is sent only when it is non-null and differs from the openid on
		// the stored user. The user in the server's reply becomes the stored user.
		String openid = JPushInterface.getRegistrationID(this);
		//后台更新openid
		if(openid!= null&& !openid.equals(Config.getAppConfig(this).getUser().getOpenid())){
			AppService.getInstance(this).updateOpenId(Config.getAppConfig(this).getUserId(), openid, new ServiceFinished<UserResult>(){
					@Override
					public void onSuccess(UserResult object) {
						super.onSuccess(object);
						Config.getAppConfig(StartAcitivity.this).setUser(object.getResults());
					}
				});
		}
	}
	
	@SuppressWarnings("unused")
	private void addShortcut(){
		// Asks the launcher, by broadcast, to install a home screen shortcut that opens MainDrawer
		// with launcher flags; duplicate false asks it not to add a second copy.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name2));
		shortcut.putExtra("duplicate", false);
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, MainDrawer.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		
		sendBroadcast(shortcut);
	}
	
	protected void onResume() {
		super.onResume();
		// These analytics and push calls are mirrored in onPause so each page start has a matching
		// end.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		
	}
}
