/*
 * Shows the users who liked the current user, loaded page by page into a LikeUserAdapter, and lets
 * the user open a liker's space once that entry is unlocked. requestData clears the adapter and
 * attaches a ListViewPager whose getNext callback asks the service for each page under the stored
 * userId and appends it. Tapping an unread entry prices an unlock from the user's vip value and
 * checks points. A successful unlock marks the entry read and refreshes the list and the point
 * balance. The unread count only decides whether the title shows, and it survives recreation
 * through the saved state.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.LikeUserAdapter;
import com.solnelix.android.entity.LikeUser;
import com.solnelix.android.entity.LikeUserResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.PointService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

public class LikeUsersActivity extends BaseGoogleAd {
	private ListView listView;
	private LikeUserAdapter adapter;
	private int likeCountUnread;
	private String userId;
	private ListViewPager pager;
	private TextView tvTitle;
	public static int unlockCount = 0;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same "data" key that onCreate reads, so after recreation onCreate takes
		// the saved value before the intent extra.
		outState.putInt("data", likeCountUnread);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_users);
		getSupportActionBar().setTitle(R.string.likeuser);
		if (savedInstanceState != null) {
			likeCountUnread = savedInstanceState.getInt("data", 0);
		} else {
			likeCountUnread = getIntent().getIntExtra("data", 0);
		}
		tvTitle = (TextView) findViewById(R.id.title);
		// The title shows only for a positive unread count; zero or a missing extra hides it.
		if (likeCountUnread > 0) {
			tvTitle.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		adapter = new LikeUserAdapter(this);

		listView = (ListView) findViewById(R.id.list);
		userId = Config.getAppConfig(this).getUserId();

		// requestData needs adapter, listView and userId set above, so it must stay after them.
		requestData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Held on the listener so the confirm dialog's callback reads the price computed for
			// the latest tap.
			private int price;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final LikeUser likeUser = (LikeUser) parent.getItemAtPosition(position);
				// A null read flag counts as unread, so that tap goes to the unlock path.
				if (likeUser.getReaded() != null && likeUser.getReaded()) {
					Intent intent = new Intent(LikeUsersActivity.this, UserOtherSpace.class);
					// Only the id is set on this User; UserOtherSpace receives it as the "data"
					// extra.
					User user = new User();
					user.setId(likeUser.getUserId());
					intent.putExtra("data", user);
					startActivity(intent);
				} else {
					final User sender = Config.getAppConfig(LikeUsersActivity.this).getUser();
					// Vip "0" costs 50 and "2" is free; any other value or null costs 100, e.g. a
					// vip of "1" gives 100.
					price = 0;
					if (sender.getVip() != null) {
						if ("0".equals(sender.getVip())) {
							price = 50;
						} else if("2".equals(sender.getVip())){
							price = 0;
						}else{
							price = 100;
						}
					} else {
						price = 100;
					}

					new AlertDialog.Builder(LikeUsersActivity.this)
							.setMessage(getString(R.string.likeuser_tip, price))
							.setPositiveButton(R.string.likeuser_spend, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Compared when the button is pressed, against the sender read
									// when the entry was tapped; a price equal to the points is
									// enough to unlock.
									if (price > sender.getPoint()) {
										new AlertDialog.Builder(new ContextThemeWrapper(LikeUsersActivity.this,
												R.style.AlertDialogCustom))
										.setMessage(LikeUsersActivity.this.getResources()
												.getString(R.string.bid_current_points_not_enough))
										.setPositiveButton(R.string.points_earned,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														Intent intent = new Intent(LikeUsersActivity.this,
																PointsActivity.class);

														startActivity(intent);
													}
												}).show();
									} else {
										service.setLikeUserUnlock(likeUser.getId(),
												new ServiceFinished<Object>(LikeUsersActivity.this, true) {
													@Override
													public void onSuccess(Object object) {
														super.onSuccess(object);
														// Marking the entry read in place lets the next tap
														// open the space without another unlock.
														likeUser.setReaded(true);
														adapter.notifyDataSetChanged();
														// 重新获取积分
														new PointService().refreshPoint(LikeUsersActivity.this);
													}
												});
									}
								}
							}).show();
				}
			}
		});

	}

	public void requestData() {
		adapter.clear();
		// Drops the replaced pager's foot view so a repeated call leaves no footer from it.
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {

			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				// The page number comes from the pager; finished is signalled only after the page
				// is added and the list redrawn.
				service.getLikesUsers(userId, page, new ServiceFinished<LikeUserResultList>() {
					@Override
					public void onSuccess(LikeUserResultList object) {
						super.onSuccess(object);
						adapter.addList(object);
						adapter.notifyDataSetChanged();
						finished.onFinished();
					};
				});
			}
		});

		listView.setAdapter(adapter);
	}
}
