/*
 * Shows the user's points balance, a daily sign-in button, offer wall and buy buttons, and a paged
 * list of point records. onCreateView wires the buttons, then calls refreshUser and requestData.
 * refreshUser makes two requests: one stores the user and shows the balance, the other reads the
 * last sign-in to set isSignIn and the button label. A sign-in click goes ahead only when isSignIn
 * is false. The static buyPoints tells onStart to reload the balance and records.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quariro.mead.os.OffersManager;
import com.quariro.mead.os.PointsManager;
import com.quariro.mooding.R;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.PointRecordAdapter;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.PointrecordResultList;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.net.RestApi;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.ListViewPager;

import java.util.ArrayList;
import java.util.Date;

public class FragmentPoints extends BaseFragment {
	private ListView mListView;
	private PointRecordAdapter adapter;
	private TextView tvCurPoint;
	private TextView tvPointsTitle;
	private Button btnWall, btnBuy;
	private Button btnSignin;
	private AppService service = AppService.getInstance(getActivity());
	private ListViewPager pager;
	/**
	 * Stays null until the last-sign-in request returns. Until then a sign-in click only shows
	 * "Failed".
	 */
	private Boolean isSignIn;

	public static final ArrayList<Activity> payStack = new ArrayList<Activity>();
	/**
	 * onStart treats a non-null value as a signal to reload the user and the records, then resets
	 * it to null so the reload happens once.
	 */
	public static Integer buyPoints;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_points, container, false);
		mListView = (ListView) v.findViewById(R.id.list);
		View headView = inflater.inflate(R.layout.head_point, null);
		mListView.addHeaderView(headView);
		adapter = new PointRecordAdapter(getActivity());
		mListView.setAdapter(adapter);
		tvCurPoint = (TextView) headView.findViewById(R.id.curPoint);
		btnWall = (Button) v.findViewById(R.id.wallPoint);
		btnSignin = (Button) v.findViewById(R.id.signin);
		btnBuy = (Button) v.findViewById(R.id.buyPoint);

		tvPointsTitle = (TextView) v.findViewById(R.id.point_title);
		tvPointsTitle.setText(getString(R.string.bid_current_points));

		// The offer wall button is shown only when AppContext.ads() is true.
		if (AppContext.ads()) {
			btnWall.setVisibility(View.VISIBLE);
		} else {
			btnWall.setVisibility(View.GONE);
		}

		btnWall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sync the offer wall balance with the user's points before showing it
				int point = Config.getAppConfig(getActivity()).getUser().getPoint();
				// Brings the offer wall's own balance to the user's point count by the difference.
				// With 50 points and a wall balance of 30, it awards 20. With 30 points and a
				// balance of 50, it spends 20. Equal values change nothing.
				int myPointBalance = PointsManager.getInstance(getActivity()).queryPoints();
				if (point > myPointBalance) {
					PointsManager.getInstance(getActivity()).awardPoints(point - myPointBalance);
				} else if (point < myPointBalance) {
					PointsManager.getInstance(getActivity()).spendPoints(myPointBalance - point);
				}
				OffersManager.getInstance(getActivity()).showOffersWall();
			}
		});

		btnSignin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null value means the sign-in state is still unknown, so the click is refused
				// just as if the user had already signed in.
				if (isSignIn != null && !isSignIn) {
					service.signin(new ServiceFinished<PointrecordResult>() {
						@Override
						public void onSuccess(PointrecordResult object) {
							super.onSuccess(object);
							// After a sign-in, the awarded amount is shown with a plus sign, and
							// both the balance and the record list are reloaded.
							PointToast.toast(getActivity(), object.getResults().getPoint(), "+");
							refreshUser();
							requestData();
							// Tomorrow's reward is today's award plus 2: a sign-in worth 12 makes
							// the label offer 14, and the button is disabled for the rest of the
							// day.
							btnSignin.setText(getString(R.string.points_free_tomorrow, object.getResults().getPoint() + 2));
							btnSignin.setEnabled(false);
						}

						@Override
						public void onNotSuccess(StringResult result) {
							super.onNotSuccess(result);
							Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
				}

			}
		});

		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BuyPointsActivity.class));
			}
		});

		refreshUser();
		requestData();

		return v;
	}

	private void refreshUser() {
		new HttpUtil(getActivity()).ajax(RestApi.getUrl("getUser?userId=" + Config.getAppConfig(getActivity()).getUserId()), String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						super.callback(url, object, status);
						// The parsed user replaces the stored one, and the balance label is read
						// back from Config rather than from the response.
						UserResult ur = Jsoner.parseObjectAgency(object, UserResult.class);
						Config.getAppConfig(getActivity()).setUser(ur.getResults());
						tvCurPoint.setText("" + Config.getAppConfig(getActivity()).getUser().getPoint());
					}
				});

		new HttpUtil(getActivity()).ajax(RestApi.getUrl("getLastDaysSign?userId=" + Config.getAppConfig(getActivity()).getUserId()),
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						super.callback(url, object, status);
						PointrecordResult pr = Jsoner.parseObjectAgency(object, PointrecordResult.class);
						if (pr.getResults() != null) {
							// Builds the start of yesterday and the start of today in local time
							// by zeroing the hour, minute and second fields. The last sign-in time
							// is then compared against these two boundaries.
							Date date = new Date();
							Date yestoday = new Date(date.getTime() - 24 * 60 * 60 * 1000L);
							yestoday.setHours(0);
							yestoday.setMinutes(0);
							yestoday.setSeconds(0);
							Date today = new Date();
							today.setHours(0);
							today.setMinutes(0);
							today.setSeconds(0);
							// last sign-in yesterday: streak continues; earlier: reset; today: already signed in
							if (pr.getResults().getTime().after(yestoday) && pr.getResults().getTime().before(today)) {
								isSignIn = false;
								// Example: a sign-in yesterday worth 6 points makes today's offer
								// 8.
								btnSignin.setText(getString(R.string.points_free_today, pr.getResults().getPoint() + 2));
							} else if (pr.getResults().getTime().before(yestoday)) {
								// A gap of more than a day resets the offer to 10.
								btnSignin.setText(getString(R.string.points_free_today, 10));
								isSignIn = false;
							} else if (pr.getResults().getTime().after(today)) {
								btnSignin.setText(getString(R.string.points_free_tomorrow, pr.getResults().getPoint() + 2));
								btnSignin.setEnabled(false);
								isSignIn = true;
							}
						} else {
							btnSignin.setText(getString(R.string.points_free_today, 10));
							isSignIn = false;
						}
					}
				});
	}

	/**
	 * Reloads the records from the first page: it empties the adapter, removes the old pager's
	 * footer and attaches a new pager. Without that removal, a second loading footer would remain
	 * on the list.
	 */
	public void requestData() {
		adapter.clear();
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(getActivity(), mListView, new ListViewPager.PagerService() {
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				service.getPointRecords(null, null, page, new ServiceFinished<PointrecordResultList>(getActivity(), false) {
					@Override
					public void onSuccess(PointrecordResultList object) {
						super.onSuccess(object);
						adapter.addItems(object.getResults());
						adapter.notifyDataSetChanged();
						// Tells the pager this page is done so it can request the next one.
						finished.onFinished();
					}
				});
			}
		});
		// Puts the adapter on the list again after the pager is created.
		mListView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (buyPoints != null) {
			refreshUser();
			requestData();
			buyPoints = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
