/*
 * Builds the settings screen from a preference XML resource and routes each preference tap, by its
 * key, to another activity, a dialog, a share or market intent, or an update check. On creation it
 * binds four preferences to fields and starts a silent Umeng update check, whose listener writes
 * the result into the update item's summary. A manual tap on that item replaces the shared static
 * listener with one that shows a progress dialog, then a toast or an update dialog. onStart
 * refreshes the bind summary and the notice title from the stored user and default shared
 * preferences, and onDestroy clears the update listener.
 */
package com.solnelix.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.Toast;

import com.quariro.mooding.R;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.Lang;
import com.solnelix.android.Language;
import com.solnelix.android.entity.User;
import com.solnelix.android.net.RestApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.way.locus.SetPasswordActivity;

import java.util.Locale;

public class SettingActivity extends PreferenceActivity {

	/**
	 * Preference keyed "bind"; its summary shows the stored username once the user has both a
	 * device id and a username.
	 */
	private PreferenceScreen bangding;
	
	private CheckBoxPreference pushVoice;
	
	/**
	 * Its title mirrors the stored "notice" boolean, which defaults to true.
	 */
	private CheckBoxPreference notice;

	/**
	 * Preference keyed "check_update"; the silent check's listener writes its summary.
	 */
	private PreferenceScreen update;

	/**
	 * Not assigned in this class; logout finishes it when it is non-null.
	 */
	public static Activity mainActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The casts below need the XML to declare these keys with these preference types.
		addPreferencesFromResource(R.xml.preferences);
		bangding=(PreferenceScreen) findPreference("bind");
		update=(PreferenceScreen) findPreference("check_update");
		pushVoice=(CheckBoxPreference) findPreference("sound");
		notice=(CheckBoxPreference) findPreference("notice");
		// Runs on every creation, so the update summary always reflects a fresh silent check.
		checkUpdate();
		// The action bar exists from API 11, but the test is >11, so API 11 itself takes the
		// setTitle branch.
		if(Build.VERSION.SDK_INT >11){
			getActionBar().setTitle(R.string.setting);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}else{
			setTitle(R.string.setting);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every return to this screen, so the summary and title show changes made
		// elsewhere; getUser is dereferenced directly, so the config must always return a User
		// object.
		User user=Config.getAppConfig(SettingActivity.this).getUser();
		if(user.getDeviceid()!=null&&user.getUsername()!=null)
			bangding.setSummary(getResources().getString(R.string.bangding_already)+""+user.getUsername());
		// Defaults to true when never stored, so a fresh install shows the alert-on title.
		boolean b=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notice", true);
		if (b) {
			notice.setTitle(R.string.chathistory_menu_label_change_alert_on);
		}else{
			notice.setTitle(R.string.chathistory_menu_label_change_alert_off);
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
		// Keys are matched through an equals chain; a key with no branch falls through, and the
		// method still returns true.
		String key=preference.getKey();
		if(key.equals("check_update")){
			update();
		}else if(key.equals("sound")){
			
		}else if(key.equals("safety")){
			Intent intent=new Intent(SettingActivity.this,SetPasswordActivity.class);
			startActivity(intent);
		}else if(key.equals("advise")){
			FeedbackAgent agent = new FeedbackAgent(this);  
			agent.startFeedbackActivity();
		}else if(key.equals("help")){
			// The stored language picks the help page: "zh" loads help-zh.html, and any other
			// value loads help.html, both under the zh path.
			if(Config.getAppConfig(SettingActivity.this).loadLanguage().equals("zh")){
				Intent intent=new Intent(SettingActivity.this, WebClient.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("data", RestApi.getUrl("zh/help-zh.html"));
				intent.putExtra("name", getString(R.string.settings_help));
				startActivity(intent);
			}else{
				Intent intent=new Intent(SettingActivity.this, WebClient.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("data", RestApi.getUrl("zh/help.html"));
				intent.putExtra("name", getString(R.string.settings_help));
				startActivity(intent);
			}
		}else if(key.equals("about")){
			startActivity(new Intent(this, About.class));
		}else if(key.equals("logout")){
			// Order matters: the login screen is started, the stored main activity is finished,
			// and the user is replaced with an empty User, so later getUser calls see no username
			// or device id; only then does this screen close.
			startActivity(new Intent(this, AcountLogin.class));
			if(mainActivity!=null)
				mainActivity.finish();
			Config.getAppConfig(this).setUser(new User());
			finish();
		}else if(key.equals("yonghutiaokuan")){
			startActivity(new Intent(this, Terms.class));
		}else if(key.equals("point")){
			Uri uri = Uri.parse("market://details?id=" + getPackageName());  
			Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);  
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Started only if some app resolves the market URI, so a device without a store
			// ignores the tap instead of throwing.
			if (goToMarket.resolveActivity(getPackageManager()) != null)
				startActivity(goToMarket); 
		}else if(key.equals("share")){
			Intent share = new Intent(); 
			share.setAction(Intent.ACTION_SEND);	
			share.setType("text/*");
			share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share)); 
			startActivity(share);  
		}else if(key.equals("notice")){
			boolean b=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notice", true);
			if (b) {
				notice.setTitle(R.string.chathistory_menu_label_change_alert_on);
			}else{
				notice.setTitle(R.string.chathistory_menu_label_change_alert_off);
			}
		}else if(key.equals("language")){
			// The list puts a follow-system entry first, carrying the current default locale's
			// language code, then copies Language.ALL from index 1; with 5 languages the array has
			// 6 entries, and which=0 means follow system.
			final Lang lang=new Lang(getResources().getString(R.string.followsystem), Locale.getDefault().getLanguage());
			Lang[] l=new Lang[Language.ALL.length+1];
			l[0]=lang;
			System.arraycopy(Language.ALL, 0, l, 1,Language.ALL.length);
			final Lang[] real=l;
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			}).setItems(real, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Saves the chosen code, applies it to the current resource configuration,
					// then starts the main screen with CLEAR_TOP, so activities above an existing
					// instance are closed and the UI is rebuilt in the new language.
					Config.getAppConfig(SettingActivity.this).setLanguage(real[which].getValue());
					Configuration config = getResources().getConfiguration();
					config.locale = new Locale(real[which].getValue());
					getBaseContext().getResources().updateConfiguration(config, null);
					Intent intent;
					// AppContext.afterCheck decides which of the two main screen classes is
					// launched.
					if(AppContext.afterCheck()){
						intent=new Intent(SettingActivity.this,MainDrawer.class);
					}else{
						intent=new Intent(SettingActivity.this,MainDrawerAppStrore.class); 
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}).setTitle(R.string.lang).show();
		}else if(key.equals("shielding")){
			Intent intent=new Intent(this,ShieldingUserActivity.class);
			startActivity(intent);
		}else if(key.equals("bind")){
			User user=Config.getAppConfig(SettingActivity.this).getUser();
			// Decided by which of vip, username and device id are set: any vip opens BangDing; a
			// username without a device id only shows a tip; a device id without a username opens
			// BangDing; every other case, both set or both null, shows the bound username and a
			// hint.
			if (user.getVip()!=null) {
				startActivity(new Intent(this, BangDing.class));
			}else if(user.getUsername()!=null&&user.getDeviceid()==null){
				Toast.makeText(SettingActivity.this, R.string.bangding_tips, Toast.LENGTH_LONG).show();
			}else if(user.getDeviceid()!=null&&user.getUsername()==null){
				startActivity(new Intent(this, BangDing.class));
			}else{
				Toast.makeText(SettingActivity.this, getResources().getString(R.string.bangding_already)+""+user.getUsername(), Toast.LENGTH_SHORT).show();
				Toast.makeText(SettingActivity.this, R.string.bindTips, Toast.LENGTH_SHORT).show();
			}
		}
		// Returning true marks every tap as handled here.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same class name, so each visible period is
		// counted once.
		MobclickAgent.onPageStart(getClass().getName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	@SuppressLint("NewApi")
	private void checkUpdate(){
		// Resets the update options to defaults, then asks for no auto popup and no config check,
		// allows any network and selects notification-style UI.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateUIStyle(UpdateStatus.STYLE_NOTIFICATION);
		UmengUpdateAgent.setRichNotification(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {			
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
		        // Only Yes and No change the summary; No shows the installed versionName followed
		        // by the no-update text, and any other status leaves the summary as it was.
		        switch (updateStatus) {
		        case UpdateStatus.Yes: // has update
		        	update.setSummary(R.string.yougenxin);
		        	break;
		        case UpdateStatus.No: // has no update	
		        	try {
		        		PackageInfo packInfo= getPackageManager().getPackageInfo(getPackageName(),0);
		        		String version=getResources().getString(R.string.version_number, packInfo.versionName) +" "+ getResources().getString(R.string.update_noupdate);
		        		update.setSummary(version);
		        	} catch (PackageManager.NameNotFoundException e) {
		        		// A lookup failure on the app's own package is only logged, and the
		        		// summary keeps its previous text.
		        		e.printStackTrace();
		        	}
		        	break;
		        }
			}
		});
		// The listener is registered above before this call, so the result of this check reaches
		// it.
		UmengUpdateAgent.silentUpdate(this);
	}
	
	private void update(){
		// Uses the same static listener slot as checkUpdate, so a manual check replaces the
		// summary-writing listener.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// Indeterminate and cancelable; if the user cancels it, the listener still dismisses it
		// when the result arrives.
		final ProgressDialog alertDialog=ProgressDialog.show(this, "", getResources().getString(R.string.update_getting_updateinfo), true,true);
		alertDialog.show();
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				// Dismissed before the switch, so the dialog also closes for statuses other than
				// Yes, No and Timeout, which show nothing.
				alertDialog.dismiss();
		        switch (updateStatus) {
		        case UpdateStatus.Yes: // has update
		            UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
		            break;
		        case UpdateStatus.No: // has no update
		            Toast.makeText(SettingActivity.this, R.string.update_noupdate, Toast.LENGTH_SHORT).show();
		            break;
		        case UpdateStatus.Timeout: // time out
		        	Toast.makeText(SettingActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
		        	break;
		        }
			}
		});
		UmengUpdateAgent.update(SettingActivity.this);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The update listener is held statically; clearing it stops later results from reaching
		// this destroyed activity's views.
		UmengUpdateAgent.setUpdateListener(null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button, enabled in onCreate, closes this screen.
		if(item.getItemId()==android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
