/*
 * Lists the users who liked one target by paging results into a UserAdapter through a
 * ListViewPager. onCreate reads targetId and title from the saved state when the activity is
 * recreated, otherwise from the launching intent, and then starts the first load.
 * onSaveInstanceState writes both back under the same keys.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.quariro.mooding.R;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

public class NoteLikeUserActivity extends BaseGoogleAd {


    private ListView listView;
    private UserAdapter adapter;
    private ListViewPager pager;
    private String targetId;
    private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			targetId = savedInstanceState.getString("targetId");
			title = savedInstanceState.getString("title");
		}else{
			targetId = getIntent().getStringExtra("targetId");
			title = getIntent().getStringExtra("title");
		}
		setContentView(R.layout.fragment_fans_follow);
		listView = (ListView) findViewById(R.id.list);
		adapter = new UserAdapter(this);
		adapter.setSimpleOnItemClickListener(listView);
		getSupportActionBar().setTitle(R.string.likes);
		requestDate();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("targetId", targetId);
		outState.putString("title", title);
	}

	/**
	 * Restarts paging from the start. It clears the adapter, removes the previous pager's footer
	 * so the old pager leaves no footer behind, and builds a new pager. That pager's getNext
	 * appends each page of likes for targetId and signals the pager once the page is in the
	 * adapter.
	 */
	public void requestDate() {
		
			adapter.clear();
			if (pager != null)
				pager.removeFootView();
			pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {
				@Override
				public void getNext(final int page,
						final ListViewPager.OnServiceFinished finished) {
					service.getLikes(targetId ,page,
							new ServiceFinished<UserResultList>() {
								@Override
								public void onSuccess(final UserResultList object) {
									super.onSuccess(object);

									adapter.addList(object);
									adapter.notifyDataSetChanged();
									finished.onFinished();
								}
							});

				}
			});
			listView.setAdapter(adapter);
	}
}
