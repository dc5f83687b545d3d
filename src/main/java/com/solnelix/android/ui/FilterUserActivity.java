/*
 * Edits one FilterUser received in the launching intent's "data" extra and hands it back as the
 * activity result. Each chooser dialog writes the pick straight into that object and mirrors it in
 * its TextView. chooseSex builds the `type` list that chooseJuese later offers, so the type
 * choices depend on the gender picked, and changing gender clears any earlier type. The menu
 * item with id 0 returns the edited filter with RESULT_OK and finishes.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.Lang;
import com.solnelix.android.Language;
import com.solnelix.android.entity.FilterUser;

public class FilterUserActivity extends Base {
	/**
	 * The single filter being edited, changed in place by every dialog and saved under "data" so
	 * edits survive recreation.
	 */
	private FilterUser filterUser;
	private TextView tvCity;
	private TextView tvJuese;
	private TextView tvLang;
	private TextView tvSex;
	private TextView tvTag;
	/**
	 * Rows for the chooseJuese dialog, built in chooseSex, or from the filter's gender when
	 * chooseJuese comes first; index 0 is the localized buxian label, and the rest are literal
	 * values stored into the filter.
	 */
	private String[] type;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same "data" key as the intent extra read in onCreate and the result extra, so one
		// FilterUser travels through all three.
		outState.putSerializable("data", filterUser);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_shaixuan);
		// Saved state wins over the intent, otherwise a recreation would reset the screen to the
		// caller's original filter.
		if (savedInstanceState != null) {
			filterUser = (FilterUser) savedInstanceState.getSerializable("data");
		} else {
			filterUser = (FilterUser) getIntent().getSerializableExtra("data");
		}

		tvCity = (TextView) findViewById(R.id.city);
		tvJuese = (TextView) findViewById(R.id.juese);
		tvLang = (TextView) findViewById(R.id.lang);
		tvSex = (TextView) findViewById(R.id.sex);
		tvTag = (TextView) findViewById(R.id.tag);

		// Only city, tag and language are copied from the incoming filter; the sex and juese
		// labels keep whatever the layout shows.
		tvCity.setText(filterUser.getCity());
		tvTag.setText(filterUser.getTag());
		
		// Finds the display name by linear search on the stored value; if no entry matches, tvLang
		// keeps its layout text.
		for (Lang lang : Language.ALL) {
			if (lang.getValue().equals(filterUser.getLanguage())) {
				tvLang.setText(lang.getName());
				break;
			}
		}
		
		getSupportActionBar().setTitle(R.string.filter);
	}

	public void chooseSex(View v) {

		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setItems(R.array.filter_sex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// `which` indexes R.array.filter_sex: 0 clears gender and offers all six type
				// values, 1 sets gender "0" and offers "1", "0", "0.5", and 2 sets gender "1" and
				// offers "T", "P", "H". Every branch nulls the type and resets its label, since an
				// earlier type may not be in the new list.
				switch (which) {
				case 0:
					filterUser.setGender(null);
					type = new String[7];
					type[0] = getResources().getString(R.string.buxian);
					type[1] = "1";
					type[2] = "0";
					type[3] = "0.5";
					type[4] = "T";
					type[5] = "P";
					type[6] = "H";
					tvSex.setText(R.string.buxian);
					filterUser.setType(null);
					tvJuese.setText(R.string.buxian);
					break;
				case 1:
					filterUser.setGender("0");
					type = new String[4];
					type[0] = getResources().getString(R.string.buxian);
					type[1] = "1";
					type[2] = "0";
					type[3] = "0.5";
					filterUser.setType(null);
					tvSex.setText(getResources().getStringArray(R.array.filter_sex)[which]);
					tvJuese.setText(R.string.buxian);

					break;
				case 2:
					filterUser.setGender("1");
					type = new String[4];
					type[0] = getResources().getString(R.string.buxian);
					type[1] = "T";
					type[2] = "P";
					type[3] = "H";
					filterUser.setType(null);
					tvSex.setText(getResources().getStringArray(R.array.filter_sex)[which]);
					tvJuese.setText(R.string.buxian);
					break;

				default:
					break;
				}

			}

		}).setCancelable(true).setTitle(R.string.sex).show();

	}

	public void chooseJuese(View v) {
		// The rows shown are whatever `type` array the last chooseSex call left; before any, they
		// follow the filter's gender as chooseSex would.
		if (type == null) {
			String buxian = getResources().getString(R.string.buxian);
			type = "0".equals(filterUser.getGender()) ? new String[] { buxian, "1", "0", "0.5" }
					: "1".equals(filterUser.getGender()) ? new String[] { buxian, "T", "P", "H" }
					: new String[] { buxian, "1", "0", "0.5", "T", "P", "H" };
		}
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setItems(type, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Row 0 is the label, not a value, so it maps to a null type; with gender "1",
				// picking row 2 stores "P".
				if (which == 0) {
					filterUser.setType(null);
				} else {
					filterUser.setType(type[which]);
				}

				// The label shows the raw type value, or the buxian text for row 0.
				tvJuese.setText(type[which]);
			}

		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();

			}
		}).setTitle(R.string.juese).show();
	}

	public void chooseCity(View v) {

		// A fresh, empty EditText each time; OK with nothing typed stores an empty string rather
		// than null, and cancel leaves the filter unchanged.
		final EditText et = new EditText(this);
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();

			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				filterUser.setCity(et.getText().toString());
				tvCity.setText(et.getText().toString());
			}

		}).setTitle(R.string.city).show();
	}

	public void chooseTag(View v) {
		// Same flow as chooseCity, writing to the tag instead.
		final EditText et = new EditText(this);
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				filterUser.setTag(et.getText().toString());
				tvTag.setText(et.getText().toString());
			}
		}).setTitle(R.string.tag).show();

	}

	public void chooseLang(View v) {
		// A leading entry with a null value lets row 0 clear the language filter; every real
		// language shifts down one row, so row 1 is Language.ALL[0].
		Lang lang = new Lang(getResources().getString(R.string.all), null);
		final Lang[] real = new Lang[1 + Language.ALL.length];
		real[0] = lang;

		for (int i = 0; i < Language.ALL.length; i++) {
			real[i + 1] = Language.ALL[i];
		}

		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				
			}
		}).setItems(real, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				filterUser.setLanguage(real[which].getValue());
				tvLang.setText(real[which].getName());

			}
		}).setTitle(R.string.lang).show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the id onOptionsItemSelected checks to return the result.
		MenuItem ok = menu.add(0, 0, 0, R.string.ok);
		ok.setIcon(R.drawable.ic_action_fabu);

		MenuItemCompat.setShowAsAction(ok, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Returns the edited filter under "data" and closes; control then falls into the default
		// branch and the super call.
		case 0: {
			Intent intent = new Intent();
			intent.putExtra("data", filterUser);
			setResult(RESULT_OK, intent);
			finish();
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
