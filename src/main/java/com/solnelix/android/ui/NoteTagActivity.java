/*
 * Shows the notes that carry one tag, with the tag in a header text as #tag# and as the action-bar
 * title. The tag comes from the saved state or the "data" extra and is saved back under the same
 * key. requestData rebuilds the pager for that tag on the first load and on each pull-to-refresh.
 * onRestart redraws the list when the static NoteAdapter.postComment is non-empty.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

@SuppressWarnings("deprecation")
public class NoteTagActivity extends BaseGoogleAd{

	private ListView listView;
	private String tag;
	private TextView tvTag;
	private NoteAdapter adapter;
	private ListViewPager pager;

	@Override
	protected void onRestart() {
		super.onRestart();
		if(NoteAdapter.postComment.size()>0)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("data", tag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_tag);
		listView = (ListView) findViewById(R.id.list);
		adapter = new NoteAdapter(this);
		listView.setAdapter(adapter);
		if (savedInstanceState != null) {
			tag = savedInstanceState.getString("data");
		} else {
			tag = getIntent().getStringExtra("data");
		}
		tvTag = (TextView) findViewById(R.id.tagname);
		tvTag.setText("#" + tag + "#");
		getSupportActionBar().setTitle(tag);
		adapter.setSimpleListener(listView);

		mPullToRefreshAttacher.addRefreshableView(listView, new PullToRefreshAttacher.OnRefreshListener() {
			
			@Override
			public void onRefreshStarted(View arg0) {
				requestData(tag);
			}
		});
		 
		requestData(tag);
	}

	public void requestData(final String tag) {
		

				adapter.clear();
				if (pager != null)
					pager.removeFootView();
				// Each page filters by tag only. It passes "0" in the argument position where
				// NoteUserActivity passes its status constants, and "0" is the value of
				// STATUS_TONGGUO there.
				pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {
					@Override
					public void getNext(final int page,
							final ListViewPager.OnServiceFinished finished) {
						service.getNotes(null,tag, null, null, "0", null, false,page,
								NoteTagActivity.this, new ServiceFinished<NoteResultList>() {
									@Override
									public void onSuccess(final NoteResultList object) {
										super.onSuccess(object);

										adapter.addItems(object.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
									}

									@Override
									public void onFinished() {
										super.onFinished();
										// Runs after every page request, not only after one
										// started by a pull, so the refresh indicator is reset
										// each time.
										mPullToRefreshAttacher.setRefreshComplete();
									}
								});

					}
				});


	}
}
