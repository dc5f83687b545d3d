/*
 * Builds the discover menu, where most rows open another screen. The language and filter rows
 * instead open dialogs that save a setting through Config and then restart the main drawer screen
 * so the setting takes effect. The filter row's label is built once in onCreateView from the
 * stored mode, and the dialog rewrites it on each choice. onStart fetches the unread-like count
 * from the server each time the fragment starts. It keeps that count in likeUnreadCount, shows it
 * as a badge, and hands it to LikeUsersActivity when the help row is tapped.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quariro.mooding.R;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.Lang;
import com.solnelix.android.Language;
import com.solnelix.android.entity.IntResult;
import com.solnelix.android.net.RestApi;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.Jsoner;

import java.util.Locale;

public class FragmentDiscover extends BaseFragment {
	private TextView lang;
	private TextView read;
	private TextView niming;
	private TextView ogle;
	private TextView help;
	private TextView location;
	private TextView apps;
	private TextView likeUnread;
	private TextView whoyoulike;
	
	/**
	 * Holds the last count received in onStart. It is 0 until the first response arrives, so a tap
	 * on help before then passes 0.
	 */
	private int likeUnreadCount;
	private TextView filterMode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_discover, container, false);
		lang = (TextView) v.findViewById(R.id.lang);
		read = (TextView) v.findViewById(R.id.read);
		niming = (TextView) v.findViewById(R.id.niming);
		help = (TextView) v.findViewById(R.id.help);
		ogle = (TextView) v.findViewById(R.id.ogle);
		location = (TextView) v.findViewById(R.id.location);
		likeUnread=(TextView)v.findViewById(R.id.unread);
		filterMode=(TextView)v.findViewById(R.id.filter);
		apps = (TextView) v.findViewById(R.id.apps);
		whoyoulike=(TextView)v.findViewById(R.id.whoyoulike);
		// This row's label comes from the fourth entry (index 3) of planets_array, not from the
		// layout.
		niming.setText(getActivity().getResources().getStringArray(
				R.array.planets_array)[3]);
		help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						LikeUsersActivity.class);
				// Passes the cached count from onStart under the key "data".
				intent.putExtra("data", likeUnreadCount);
				startActivity(intent);
			}
		});
		whoyoulike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent= new Intent(getActivity(),
						WhoYouLikeActivity.class);
				startActivity(intent);
			}
		});
		location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						EncounterActivity.class));
			}
		});
		apps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the stored language for null before comparing it. Only a stored "zh"
				// opens an external web page in its own task; null or any other value opens
				// AdsForPointActivity.
				if(Config.getAppConfig(getActivity()).loadLanguage()!=null&&Config.getAppConfig(getActivity()).loadLanguage().equals("zh")){
					Uri uri = Uri.parse("http://ai.m.taobao.com/bu.html?id=2&pid=mm_56029941_7762659_26622078");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else{
					startActivity(new Intent(getActivity(), AdsForPointActivity.class));
				}
			}
		});
		ogle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), OgleActivity.class));
			}
		});
		niming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ChatActivity.class));
			}
		});
		read.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ReadActivity.class));
			}
		});
		lang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first option follows the system. Its value is the device's current language
				// code, so choosing it stores that concrete code, for example "en", rather than a
				// separate marker.
				Lang lang = new Lang(getResources().getString(R.string.followsystem), Locale.getDefault().getLanguage());
				
		    	// The array is one longer than Language.ALL. Index 0 holds the system entry and
		    	// index i+1 holds Language.ALL[i], so the dialog's which can index real directly;
		    	// which 2, for example, gives Language.ALL[1].
		    	final Lang[] real = new Lang[Language.ALL.length+1];
				real[0] =lang;
		    	for (int i = 0; i < Language.ALL.length;i++){
		    		real[i+1] =Language.ALL[i];
		    	}
				new AlertDialog.Builder(
						new ContextThemeWrapper(getActivity(),
								R.style.AlertDialogCustom))
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						})
						.setItems(real, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Saves the chosen code first, then applies it as the locale of
								// the base context's resources. This way the stored setting and
								// the running resources agree before the restart.
								Config.getAppConfig(getActivity()).setLanguage(
										real[which].getValue());
								Configuration config = getResources()
										.getConfiguration();
								config.locale = new Locale(
										real[which].getValue());
								getActivity().getBaseContext().getResources()
										.updateConfiguration(config, null);
								// restart the main screen so the new locale applies
								Intent intent = null;
								// AppContext.afterCheck picks which main screen to return to. Both
								// targets get CLEAR_TOP, so an existing instance in the task is
								// brought forward and the activities above it are closed.
								if (AppContext.afterCheck()) {
									 intent = new Intent(getActivity(),
											MainDrawer.class);
								} else {
									 intent = new Intent(getActivity(),
											MainDrawerAppStrore.class);
								}
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							};
						}).setTitle(R.string.lang).show().getListView()
						.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}
		});
		// The stored mode is expected to be "ALL", "BOY" or "GIRL". Any other value, including
		// null, leaves curString null, and that null is what goes into the filter_setting format.
		String cur=Config.getAppConfig(getActivity()).loadFilterMode();
		String curString=null;
		if("ALL".equals(cur)){
			curString=getActivity().getResources().getString(R.string.landing_showBoth);
		}else if("BOY".equals(cur)){
			curString=getActivity().getResources().getString(R.string.landing_showGuys);
		}else if("GIRL".equals(cur)){
			curString=getActivity().getResources().getString(R.string.landing_showGirls);
		}
		filterMode.setText(getActivity().getResources().getString(R.string.filter_setting, curString));
		filterMode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mode=Config.getAppConfig(getActivity()).loadFilterMode();
				// Maps the stored mode to the preselected dialog item: ALL→0, BOY→1, GIRL→2. An
				// unrecognised mode falls back to 0.
				int index=0;
				if("ALL".equals(mode)){
					index=0;
				}else if("BOY".equals(mode)){
					index=1;
				}else if("GIRL".equals(mode)){
					index=2;
				}
				// The order of this array must match the index mapping above and the switch cases
				// below.
				String[] modes={getActivity().getResources().getString(R.string.landing_showBoth), getActivity().getResources().getString(R.string.landing_showGuys), getActivity().getResources().getString(R.string.landing_showGirls)};
				AlertDialog alertDialog=new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
						R.style.AlertDialogCustom)).setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								
							}
						}).setSingleChoiceItems(modes, index, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the tapped position. Each case stores its mode string
								// and updates the row label before the dialog closes and the
								// screen restarts.
								switch (which) {
								case 0:
									Config.getAppConfig(getActivity()).setFilterMode("ALL");
									filterMode.setText(getActivity().getResources().getString(R.string.filter_setting, getActivity().getResources().getString(R.string.landing_showBoth)));
									break;
								case 1:
									Config.getAppConfig(getActivity()).setFilterMode("BOY");
									filterMode.setText(getActivity().getResources().getString(R.string.filter_setting, getActivity().getResources().getString(R.string.landing_showGuys)));
									break;
								case 2:
									Config.getAppConfig(getActivity()).setFilterMode("GIRL");
									filterMode.setText(getActivity().getResources().getString(R.string.filter_setting, getActivity().getResources().getString(R.string.nearby_friend_location_findmm)));
									break;
								default:
									break;
								}
								dialog.dismiss();
								// restart the main screen so the new filter applies
								Intent intent = null;
								if (AppContext.afterCheck()) {
									 intent = new Intent(getActivity(),
											MainDrawer.class);
								} else {
									 intent = new Intent(getActivity(),
											MainDrawerAppStrore.class);
								}
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// This path finishes the host activity before starting the main
								// screen, whereas the language dialog only starts it.
								getActivity().finish();
								startActivity(intent);
								
							}
						}).setPositiveButton(R.string.cancle, null).create();
				alertDialog.show();
			}
		});
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so the badge and the cached count refresh whenever the fragment
		// starts again.
		new HttpUtil(getActivity())
				.ajax(RestApi.getUrl("getLikeUserUnreadCount?userId="
						+ Config.getAppConfig(getActivity()).getUserId()),
						String.class, new AjaxCallback<String>() {
							@Override
							public void callback(String url, String object,
									AjaxStatus status) {
								super.callback(url, object, status);
								IntResult result = Jsoner
										.parseObjectAgency(object,
												IntResult.class);
								// Caches the count first so the help row can pass it, then decides
								// whether to show the badge.
								likeUnreadCount = result.getResults();
								// The badge shows only for a positive count; for example, 3 shows
								// "3". A count of 0 uses GONE, so the badge takes no layout space.
								if (result.getResults() > 0) {
									likeUnread.setText(result.getResults() + "");
									likeUnread.setVisibility(View.VISIBLE);
								} else {
									likeUnread.setVisibility(View.GONE);
								}
							}
						});
	}

	/**
	 * Puts the host's action bar back into standard navigation, undoing any tab mode left by
	 * another screen. The host activity must be a BaseMain.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((BaseMain)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
}
