/*
 * Editor for a user's extra profile: a JSON array of key/value Profile entries passed in as a
 * string. Each entry becomes an inflated row inside the panel, with key and value fields and a
 * delete button. addProfile appends an empty row whose key can be picked from a list of standard
 * labels. The save action reads the rows back in layout order and sends the JSON to the server. It
 * then updates the cached user and returns the same JSON to the caller as result "data".
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.entity.Profile;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.ServiceFinished;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends BaseGoogleAd{
	
	/**
	 * Raw JSON text of the profile list as received. It is saved and restored across recreation,
	 * but edits to the rows do not change it.
	 */
	private String extra;
	private LinearLayout panel;
	private ArrayList<String> infoItems;
	/**
	 * Labels offered in the key chooser. Index 0 is the user_filter string, and choosing it does
	 * not copy anything into the key.
	 */
	private String[] items;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("data", extra);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		panel = (LinearLayout) findViewById(R.id.panel);
		if(savedInstanceState!=null){
			extra = savedInstanceState.getString("data");
		}else{
			extra = getIntent().getStringExtra("data");
		}
		Log.i("Profile", extra+"");
		/*基本属性*/
		infoItems = new ArrayList<String>();
		infoItems.add(getResources().getString(R.string.user_filter));
		infoItems.add(getResources().getString(R.string.height));
		infoItems.add(getResources().getString(R.string.birthday));
		infoItems.add(getResources().getString(R.string.relationship_status));
		infoItems.add(getResources().getString(R.string.interests));
		infoItems.add(getResources().getString(R.string.of_ages));
		infoItems.add(getResources().getString(R.string.myInterestLabel));
		infoItems.add(getResources().getString(R.string.like));
		items = infoItems.toArray(new String[infoItems.size()]);
		getSupportActionBar().setTitle(R.string.edit_extra);
		// When parsing gives null, no rows are built and the panel keeps only its layout content.
		List<Profile> lists = JSON.parseArray(extra, Profile.class);
		if(lists==null){
			return;
		}
		for(Profile p : lists){
			// Restored rows get the delete handler but not the key chooser that addProfile
			// attaches.
			final View view = LayoutInflater.from(this).inflate(R.layout.activity_profile_item, null);
			EditText key = (EditText) view.findViewById(R.id.key);
			EditText value = (EditText) view.findViewById(R.id.value);
			ImageButton del = (ImageButton) view.findViewById(R.id.delete);
			del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each delete button removes only its own row, which is captured as the final
					// view.
					panel.removeView(view);
				}
			});
			key.setText(p.getKey());
			value.setText(p.getValue());
			panel.addView(view);
		}
	}
	
	public void addProfile(View v){
		final View view = LayoutInflater.from(this).inflate(R.layout.activity_profile_item, null);
		ImageButton del = (ImageButton) view.findViewById(R.id.delete);
		final EditText key = (EditText) view.findViewById(R.id.key);
		// The chooser opens every time the key field gains focus, so moving back into the field
		// reopens the list. The key can still be typed by hand after the dialog is dismissed.
		key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					new AlertDialog.Builder(new ContextThemeWrapper(ProfileActivity.this, R.style.AlertDialogCustom))
					.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Picking index 0 leaves the key as it is; any other choice overwrites
							// the key text.
							if(which!=0){
								key.setText(items[which]);
							}
						}
					}).show();
				}
			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				panel.removeView(view);
			}
		});
		panel.addView(view);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItemCompat.setShowAsAction(
				menu.add(0, 0, 0, R.string.ok)
				.setIcon(R.drawable.ic_action_fabu), 
				MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT|MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==0){
			final int length = panel.getChildCount();
			final List<Profile> datas = new ArrayList<Profile>();
			// The loop starts at child 1, so the panel's first child is never read as a row. Every
			// later child must be a LinearLayout whose children 0 and 1 are the key and value
			// EditTexts, or the casts fail.
			for(int i=1;i<length;i++){
				LinearLayout v = (LinearLayout) panel.getChildAt(i);
				EditText key = (EditText) v.getChildAt(0);
				EditText value = (EditText) v.getChildAt(1);
				datas.add(new Profile(key.getText().toString(), value.getText().toString()));
			}
			// Serialized once and reused as the activity result; an empty panel gives "[]".
			final String extra = JSON.toJSONString(datas);
			service.updateExtra(Config.getAppConfig(this).getUserId(), JSON.toJSONString(datas), 
					new ServiceFinished<UserResult>(){
				@Override
				public void onSuccess(UserResult object) {
					super.onSuccess(object);
					// The user returned by the server replaces the cached one before the result is
					// set and the screen closes.
					Config.getAppConfig(ProfileActivity.this).setUser(object.getResults());
					Intent intent = new Intent();
					intent.putExtra("data", extra);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
		}
		return super.onOptionsItemSelected(item);
	}
	
}
