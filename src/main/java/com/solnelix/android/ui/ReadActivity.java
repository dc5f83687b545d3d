/*
 * Shows the reading notes for the current language in a grid and opens the tapped one in
 * WebClient. Each note's content is expected in the form "title||url", as PubReadActivity posts
 * it: the part after the separator becomes the "data" extra and the part before it the "name"
 * extra. The list is fetched again in onRestart, for example after returning from the posting
 * screen. The menu item opens PubReadActivity.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.ReadNoteAdapter;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.service.tong.ServiceFinished;

public class ReadActivity extends BaseGoogleAd {

	private GridView gridView;

	private ReadNoteAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read);

		gridView = (GridView) findViewById(R.id.list);

		adapter = new ReadNoteAdapter(ReadActivity.this);
		gridView.setAdapter(adapter);

		getSupportActionBar().setTitle(R.string.web_name);

		requestData();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Note note = (Note) parent.getItemAtPosition(position);
				String url = note.getContent().split("\\|\\|")[1].trim();
				
				Intent intent = new Intent(ReadActivity.this, WebClient.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("data", url);
				intent.putExtra("name", note.getContent().split("\\|\\|")[0].trim());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		requestData();
	}

	/**
	 * Clears the adapter first, so a new fetch replaces the list instead of adding to it; the grid
	 * stays empty until the callback arrives.
	 */
	public void requestData() {
		adapter.clear();
		service.getReadNotes(
				Config.getAppConfig(this).loadLanguage(),
				new ServiceFinished<NoteResultList>() {
					@Override
					public void onSuccess(NoteResultList object) {
						adapter.addItems(object.getResults());
						adapter.notifyDataSetChanged();
						super.onSuccess(object);
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItemCompat.setShowAsAction(
				menu.add(0, 0, 0, R.string.post).setIcon(
						R.drawable.ic_action_posted),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS
						| MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			startActivity(new Intent(this, PubReadActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

}
