/*
 * Shows a paged list of users returned by `getChatMember` for the logged-in user, appending each
 * page to a `UserAdapter`.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

public class LetterUserActivity extends BaseGoogleAd {
	private ListView listView;
	private UserAdapter adapter;
	private ListViewPager pager;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_user);
		listView = (ListView) findViewById(R.id.list);
		adapter = new UserAdapter(this);
		requestDate();
	};
	/**
	 * Clears the adapter and removes the old pager's footer before building a new pager, so a
	 * reload starts from an empty list with a single footer. Each page is appended, the list
	 * refreshed, and `onFinished` tells the pager the load completed.
	 */
	public void requestDate() {
		adapter.clear();
		if (pager != null)
			pager.removeFootView();
		pager = new ListViewPager(this, listView,
				new ListViewPager.PagerService() {
					public void getNext(int page,
							final ListViewPager.OnServiceFinished finished) {
						service.getChatMember(Config.getAppConfig(LetterUserActivity.this).getUserId(), "1", page, new ServiceFinished<UserResultList>(){
							@Override
							public void onSuccess(UserResultList object) {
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
