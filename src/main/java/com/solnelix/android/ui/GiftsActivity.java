/*
 * Shows a paged, pull-to-refresh list of gifts and lets the signed-in user send one to a
 * recipient, who is passed in under the "data" extra. Tapping a gift compares the signed-in user's
 * points with the gift's real price. If the points fall short, the dialog offers the points
 * screen; otherwise it asks for a message and calls the gift service. A successful gift deducts
 * the price locally and updates the title. It also sets a flag so that leaving through the home
 * button hands the updated user back to the caller.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.GiftAdapter;
import com.solnelix.android.entity.Gift;
import com.solnelix.android.entity.GiftResultList;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.PointService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * 显示礼物列表
 */
public class GiftsActivity extends BaseGoogleAd {
	private ListView listView;
	private GiftAdapter adapter;
	private User user;// 送给谁的
	private ListViewPager pager;
	/**
	 * Set after any successful gift; decides whether the home button finishes with RESULT_OK and
	 * the updated user.
	 */
	private boolean sended = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the recipient under the same "data" key that onCreate reads back on recreation, so
		// the intent extra is only used on a fresh start.
		outState.putSerializable("data", user);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gifts);
		listView = (ListView) findViewById(R.id.list);
		final View headView = LayoutInflater.from(this).inflate(
				R.layout.view_divide, null);
		listView.addHeaderView(headView);
		headView
		.findViewById(R.id.delete)
		.setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						headView.findViewById(R.id.adpanel)
						.setVisibility(View.GONE);
					}
				});
		adapter = new GiftAdapter(this);
		listView.setAdapter(adapter);
		// This local is the signed-in user, whose points go in the title; it shadows the recipient
		// field assigned just below.
		User user = Config.getAppConfig(this).getUser();
		getSupportActionBar().setTitle(
				getResources().getString(R.string.bid_current_points) + ":"
						+ user.getPoint());
		if (savedInstanceState != null) {
			this.user = (User) savedInstanceState.getSerializable("data");
		} else {
			this.user = (User) getIntent().getSerializableExtra("data");
		}
		// Loads the first page; pull-to-refresh calls the same method, which throws away the
		// current rows and restarts paging.
		requestData(null);
		mPullToRefreshAttacher.addRefreshableView(listView,
				new PullToRefreshAttacher.OnRefreshListener() {

					@Override
					public void onRefreshStarted(View view) {
						requestData(null);
					}
				});
		// 点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions include the header view, whose data is null, so tapping the header
				// returns early instead of opening a dialog.
				final Gift gift = (Gift) parent.getItemAtPosition(position);
				if (gift == null)
					return;
				User user = Config.getAppConfig(GiftsActivity.this).getUser();
				// The check uses the adjusted price from getRealPrice rather than the raw gift
				// price; if that exceeds the current points, the only action offered is opening
				// the points screen.
				if (user.getRealPrice(gift.getPrice()) > user.getPoint()) {
					new AlertDialog.Builder(new ContextThemeWrapper(
							GiftsActivity.this, R.style.AlertDialogCustom))
					.setMessage(
							getResources()
							.getString(
									R.string.gifts_you_need_points_do_you_want_to_get))
									.setPositiveButton(R.string.points_earned,
											new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											startActivity(new Intent(
													GiftsActivity.this,
													PointsActivity.class));
										}
									}).show();
				} else {
					final EditText et = new EditText(GiftsActivity.this);
					et.setHint(R.string.give_gitf_tips);
					new AlertDialog.Builder(new ContextThemeWrapper(
							GiftsActivity.this, R.style.AlertDialogCustom))
					.setTitle("寄语").setView(et)
					.setPositiveButton(R.string.give_gift,
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {

							// Sends the signed-in user's id, the recipient's id, the gift id and
							// whatever message was typed, which may be empty.
							service
							.giveGift(
									Config
									.getAppConfig(
											GiftsActivity.this)
											.getUserId(),
											GiftsActivity.this.user.getId(),
											gift.getId(),
											et.getText()
											.toString(),
											new ServiceFinished<Result>(
													GiftsActivity.this,
													true) {
												@Override
												public void onSuccess(
														Result object) {
													super.onSuccess(object);
													String giftMessage = getResources()
															.getString(
																	R.string.gifts_you_gave_the_gift_to,
																	gift.getName(),
																	GiftsActivity.this.user.getNickname());
													User user = Config
															.getAppConfig(
																	GiftsActivity.this)
																	.getUser();
													// Deducts the same adjusted price the check used.
													// For example, 100 points and a real price of 30
													// leave 70, which is saved and shown in the title
													// before the service refresh below.
													user.setPoint(user
															.getPoint()
															- user.getRealPrice(gift
																	.getPrice()));
													Config
													.getAppConfig(
															GiftsActivity.this)
															.setUser(
																	user);
													getSupportActionBar()
													.setTitle(
															getResources()
															.getString(
																	R.string.bid_current_points)
																	+ ":"
																	+ user.getPoint());
													Toast
													.makeText(
															GiftsActivity.this,
															giftMessage,
															Toast.LENGTH_SHORT)
															.show();
													sended = true;
													// Asks the point service to refresh the points after
													// the local deduction.
													new PointService()
													.refreshPoint(GiftsActivity.this);
												}

											});

						}
					}).show();
				}
			}
		});
	}

	public void requestData(String tag) {
		// Clearing the rows and removing the old pager's footer before building a new pager keeps
		// a refresh from appending to stale rows or stacking footers.
		adapter.clear();
		if (this.pager != null) {
			this.pager.removeFootView();
		}
		this.pager = new ListViewPager(this, listView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int page,
							final ListViewPager.OnServiceFinished finished) {
						// Fetches the page number supplied by the pager in the saved language,
						// appends its results to the adapter and reports back through the pager's
						// callback.
						service
						.getGifts(
								Config.getAppConfig(GiftsActivity.this)
								.loadLanguage(),
								page,
								new ServiceFinished<GiftResultList>() {
									@Override
									public void onSuccess(
											GiftResultList object) {
										super.onSuccess(object);
										adapter.addItems(object.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
									}

									@Override
									public void onFinished() {
										// Stops the pull-to-refresh indicator when the request
										// ends, including for pages that were not started by a
										// pull.
										super.onFinished();
										mPullToRefreshAttacher
										.setRefreshComplete();
									}

								});

					}
				});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is acted on, but true is returned for every item.
		if (item.getItemId() == android.R.id.home) {
			if (this.sended) {
				// After a gift, the stored user with its reduced points is returned as the result
				// so the caller can show the new total; without a gift the activity just closes.
				Intent intent = new Intent();
				intent.putExtra("data",
						Config.getAppConfig(GiftsActivity.this).getUser());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				finish();
			}
		}
		return true;
	}
}
