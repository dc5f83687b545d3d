/*
 * Settings screen inflated from R.xml.preferences. onPreferenceTreeClick routes each clicked
 * preference key to an activity, a dialog or an inline action. The "sound" checkbox icon is kept
 * in step with the stored "sound" boolean, and onStart shows the binding state of the cached user.
 * Updates use the Umeng update agent in two ways: a silent check from onCreate fills in the
 * "check_update" summary and icon, and tapping that entry runs a manual check behind a progress
 * dialog. Both checks register on the agent's single static listener, which onDestroy clears.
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
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

@SuppressLint("NewApi")
public class FragmentSetting extends PreferenceFragment {
	/**
	 * Static and shared by all instances; it is read only on logout, where a non-null value is
	 * finished along with this fragment's own activity.
	 */
	public static Activity mainActivity;
	private PreferenceScreen bangding;
	private PreferenceScreen update;
	private CheckBoxPreference pushVoice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be inflated before the findPreference calls below, or those calls
		// return null.
		addPreferencesFromResource(R.xml.preferences);

		bangding = (PreferenceScreen) findPreference("bind");
		update = (PreferenceScreen) findPreference("check_update");
		pushVoice = (CheckBoxPreference) findPreference("sound");
		// The icon follows the stored value, which counts as true when the key has never been
		// written.
		try {
			if (PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getBoolean("sound", true)) {
				pushVoice.setIcon(R.drawable.ic_sp_voice_yes);
			} else {
				pushVoice.setIcon(R.drawable.ic_sp_voice_no);
			}
		} catch (NoSuchFieldError nfe) {
			nfe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		pushVoice
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// This listener runs before the new value is stored, so the stored value
						// is still the old one; the test is inverted to show the icon for the
						// state about to be saved. For example, stored false means the box is
						// being turned on, so the "yes" icon is shown.
						try {
							if (!PreferenceManager
									.getDefaultSharedPreferences(getActivity())
									.getBoolean("sound", true)) {
								pushVoice
										.setIcon(R.drawable.ic_sp_voice_yes);
							} else {
								pushVoice.setIcon(R.drawable.ic_sp_voice_no);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				});

		checkUpdate();
	}

	@Override
	public void onStart() {
		super.onStart();

		User user = Config.getAppConfig(getActivity()).getUser();
		// The "already bound" summary appears only when both a device id and a username exist;
		// otherwise the summary from the XML stays. Running in onStart refreshes it after the user
		// returns from another screen.
		if (user.getDeviceid() != null && user.getUsername() != null) {
			bangding.setSummary(getResources().getString(
					R.string.bangding_already)
					+ user.getUsername());
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
		String key = preference.getKey();
		if (key.equals("check_update")) {
			update();
		} else if (key.equals("sound")) {
			try {
				if (PreferenceManager.getDefaultSharedPreferences(getActivity())
						.getBoolean("sound", true)) {
					pushVoice.setIcon(R.drawable.ic_sp_voice_yes);
				} else {
					pushVoice.setIcon(R.drawable.ic_sp_voice_no);
				}
			} catch (NoSuchFieldError nfe) {
				nfe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (key.equals("safety")) {
			startActivity(new Intent(getActivity(), SetPasswordActivity.class));
		} else if (key.equals("advise")) {
			FeedbackAgent agent = new FeedbackAgent(getActivity());
			agent.startFeedbackActivity();
		} else if (key.equals("help")) {
			// The saved language picks the help page: "zh" loads help-zh.html and any other value
			// loads help.html, both resolved through RestApi.getUrl.
			if (Config.getAppConfig(getActivity()).loadLanguage().equals("zh")) {
				Intent intent = new Intent(getActivity(), WebClient.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("data", RestApi.getUrl("zh/help-zh.html"));
				intent.putExtra("name", getString(R.string.settings_help));
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), WebClient.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("data", RestApi.getUrl("zh/help.html"));
				intent.putExtra("name", getString(R.string.settings_help));
				startActivity(intent);
			}

		} else if (key.equals("about")) {
			startActivity(new Intent(getActivity(), About.class));
		} else if (key.equals("logout")) {
			// The login screen is started first, then the main activity and this fragment's
			// activity are finished. The cached user is replaced with an empty User, so the bind
			// checks here no longer see a username or device id.
			startActivity(new Intent(getActivity(), AcountLogin.class));
			if (mainActivity != null) {
				mainActivity.finish();
			}
			Config.getAppConfig(getActivity()).setUser(new User());
			getActivity().finish();
		} else if (key.equals("yonghutiaokuan")) {
			startActivity(new Intent(getActivity(), Terms.class));
		} else if (key.equals("point")) {
			Uri uri = Uri.parse("market://details?id="
					+ getActivity().getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (key.equals("share")) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/*");
			sendIntent.putExtra(
					Intent.EXTRA_TEXT,
					getActivity().getResources().getString(R.string.share));
			startActivity(sendIntent);
		} else if (key.equals("language")) {
			// Entry 0 is "follow system" and carries the current default locale's language. Each
			// Language.ALL entry is shifted up by one place, so `which` indexes real directly:
			// with three languages the array has four slots, and tapping 0 picks the system
			// language.
			Lang lang = new Lang(getResources().getString(
					R.string.followsystem), Locale.getDefault().getLanguage());
			final Lang[] real = new Lang[Language.ALL.length + 1];
			real[0] = lang;
			for (int i = 0; i < Language.ALL.length; i++) {
				real[i + 1] = Language.ALL[i];
			}

			new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
					R.style.AlertDialogCustom))
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					})
					.setItems(real, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Saves the choice and sets the resource configuration's locale. It
							// then starts the main screen with CLEAR_TOP, which clears the
							// activities above an existing instance so the UI is shown again in
							// the new language. AppContext.afterCheck decides between MainDrawer
							// and MainDrawerAppStrore.
							Config.getAppConfig(getActivity()).setLanguage(
									real[which].getValue());

							Configuration config = getResources()
									.getConfiguration();
							config.locale = new Locale(real[which].getValue());
							getActivity().getBaseContext().getResources()
									.updateConfiguration(config, null);
							Intent intent;
							if (AppContext.afterCheck()) {
								intent = new Intent(getActivity(),
										MainDrawer.class);
							} else {
								intent = new Intent(getActivity(),
										MainDrawerAppStrore.class);
							}
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(intent);
						}
					}).setTitle(R.string.lang).show();
			// Returns early, with the same value as the end of the method.
			return true;
		} else if (key.equals("shielding")) {
			startActivity(new Intent(getActivity(), ShieldingUserActivity.class));
		} else if (key.equals("bind")) {
			User user = Config.getAppConfig(getActivity()).getUser();
			// Three cases: a username without a device id shows the tips toast, and a device id
			// without a username opens BangDing. Any other combination, including neither being
			// set, shows the "already bound" toast with the username appended.
			if (user.getUsername() != null && user.getDeviceid() == null) {
				Toast.makeText(getActivity(), R.string.bangding_tips,
						Toast.LENGTH_LONG).show();
			} else if (user.getDeviceid() != null && user.getUsername() == null) {
				startActivity(new Intent(getActivity(), BangDing.class));
			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.bangding_already)
								+ user.getUsername(), Toast.LENGTH_SHORT)
						.show();
			}
		}
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd are paired by the class name, so both calls must pass the same
		// name.
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	/**
	 * 自动checkupdate
	 */
	@SuppressLint("NewApi")
	private void checkUpdate() {
		// The silent check turns the automatic popup off, so no dialog appears; the result only
		// changes the entry's summary and icon. It runs on any network, not only Wi-Fi.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateUIStyle(UpdateStatus.STYLE_NOTIFICATION);
		UmengUpdateAgent.setRichNotification(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {

				switch (updateStatus) {
				// Only Yes and No are handled here; any other status leaves the summary unchanged.
				case UpdateStatus.Yes: // 有更新
					update.setSummary(R.string.yougenxin);
					try {
						update.setIcon(R.drawable.ic_sp_update_new);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case UpdateStatus.No: // 无更新
					String str = "";
					try {
						PackageInfo info = getActivity().getPackageManager()
								.getPackageInfo(
										getActivity().getPackageName(), 0);
						// The no-update summary joins the installed versionName, formatted through
						// version_number, with the no-update text. If the package lookup fails,
						// the summary stays as it was.
						str = getActivity()
								.getResources()
								.getString(R.string.version_number,
										info.versionName)
								+ " "
								+ getResources().getString(
										R.string.update_noupdate);
						update.setSummary(str);
						try {
							update.setIcon(R.drawable.ic_sp_update);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});
		UmengUpdateAgent.silentUpdate(getActivity());
	}

	/**
	 * check update
	 */
	private void update() {
		// setUpdateListener is static, so this replaces the listener set by checkUpdate; after a
		// manual check, results no longer update the entry's summary.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// ProgressDialog.show already displays the dialog; the last argument makes it cancelable,
		// but the listener still dismisses it when a result arrives.
		final ProgressDialog alertDialog = ProgressDialog.show(getActivity(),
				"", getResources().getString(R.string.update_getting_updateinfo), true,
				true);
		alertDialog.show();
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// The dialog is dismissed for every status; statuses other than Yes, No and
				// Timeout show no message.
				alertDialog.dismiss();
				switch (updateStatus) {
				case UpdateStatus.Yes: // has update
					UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
					break;
				case UpdateStatus.No: // has no update
					Toast.makeText(getActivity(), R.string.update_noupdate,
							Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.Timeout: // time out
					Toast.makeText(getActivity(), R.string.timeout,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.update(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static listener so the agent no longer calls back into this fragment after it
		// is destroyed, when getActivity() would return null.
		UmengUpdateAgent.setUpdateListener(null);
	}
}
