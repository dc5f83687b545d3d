/*
 * Lists the users whom the signed-in user has liked, one page at a time. requestData resets the
 * adapter and replaces the ListViewPager. The pager's getNext callback fetches each page with
 * getUserLikedUsers for the stored user id and appends it to the UserAdapter.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

public class WhoYouLikeActivity extends BaseGoogleAd {

	private UserAdapter adapter;
	private ListView listView;
	private ListViewPager pager;
	private TextView tvTitle;
	private String userId;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_users);
		getSupportActionBar().setTitle(R.string.whoyoulike);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setVisibility(View.GONE);
		adapter = new UserAdapter(this);
		listView = (ListView) findViewById(R.id.list);
		// Read once here and reused for every page request.
		userId = Config.getAppConfig(this).getUserId();

		adapter.setSimpleOnItemClickListener(listView);
		requestData();
	}

	public void requestData() {
		adapter.clear();
		// Removes the old pager's footer so a repeated call does not leave it on the list.
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(this, listView,
				new ListViewPager.PagerService() {
					@Override
					public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
						service.getUserLikedUsers(userId, page, new ServiceFinished<UserResultList>() {
							@Override
							public void onSuccess(UserResultList object) {
								super.onSuccess(object);
								adapter.addList(object);
								adapter.notifyDataSetChanged();
								// Tells the pager that the page request is done, after the rows
								// are added and the list is refreshed. This is reached only from
								// onSuccess.
								finished.onFinished();
							}
						});

					}
				});
		listView.setAdapter(adapter);
	}

}
