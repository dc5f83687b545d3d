/*
 * Lists gift records in one of two orders chosen by action bar tabs: "time" for the first tab and
 * "price" for the second. Selecting a tab sets order and calls requestData, which clears the
 * adapter and builds a new pager that fetches pages through getGiftRecords in the stored language.
 * A pull-to-refresh from the host also calls requestData, and each request's onFinished ends the
 * refresh indicator. Tapping a record opens GiftWordsActivity with its content, but only when the
 * current user is one of the record's two users.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.GiftRecordAdapter;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentGifts extends BaseFragment {
	private AppService service;
	private ListViewPager pager;
	private ListView listView;
	private GiftRecordAdapter adapter;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * Sort key sent with every page request. It is null until a tab is selected.
	 */
	private String order;
	@Override
	public void onSaveInstanceState(Bundle sa)
	{
		super.onSaveInstanceState(sa);
		// Each time state is saved, the fragment is marked as visible to the user.
		setUserVisibleHint(true);
	}
	
	public FragmentGifts() {
		service = AppService.getInstance(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_gifts, container,
				false);
		listView = (ListView) v.findViewById(R.id.list);
		adapter = new GiftRecordAdapter(getActivity());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Giftuser gu=(Giftuser)parent.getItemAtPosition(position);
				// A null item is ignored.
				if(gu==null)
					return;
				String userId=Config.getAppConfig(getActivity()).getUserId();
				// The content opens only when the current user's id equals the id of either user
				// on the record; for any other user the tap does nothing.
				if(userId.equals(gu.getUserByAid().getId())||userId.equals(gu.getUserByBid().getId())){
					Intent i=new Intent(getActivity(),GiftWordsActivity.class);
					i.putExtra("data", gu.getContent());
					startActivity(i);
				}
			}
		});
		// The host must be a Base activity, because both its action bar and its refresh attacher
		// are used.
		Base context=(Base)getActivity();
		// Tabs are replaced on each onCreateView; adding the first tab selects it, which triggers
		// requestData.
		context.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar actionbar = context.getSupportActionBar();
		// Removes the tabs added by any earlier view creation, so only these two remain.
		actionbar.removeAllTabs();
		ActionBar.Tab yonghu = actionbar.newTab();
		yonghu.setText(getResources().getString(R.string.gift_record_new));
		yonghu.setTabListener(new ActionBar.TabListener() {
			
			@Override
			public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				
			}
			
			@Override
			public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				// Order is set before requestData so the new pager's first request already uses
				// it.
				order="time";
				requestData();
			}
			
			@Override
			public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				
			}
		});
		actionbar.addTab(yonghu);
		ActionBar.Tab fenxiang = actionbar.newTab();
		fenxiang.setText(getResources().getString(R.string.gift_record_top));
		fenxiang.setTabListener(new ActionBar.TabListener() {
			
			@Override
			public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				
			}
			
			@Override
			public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				// The second tab requests the same records ranked by "price".
				order="price";
				requestData();
			}
			
			@Override
			public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				
			}
		});
		actionbar.addTab(fenxiang);
		return v;
	}

	public void requestData() {
		// Clearing the adapter and replacing the pager restarts paging at the first page for the
		// current order.
		adapter.clear();
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(getActivity(), listView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int page,
							final ListViewPager.OnServiceFinished finished) {
						service.getGiftRecords(
								Config.getAppConfig(getActivity()).loadLanguage(),
								null,
								order,
								page,
								new ServiceFinished<GiftuserResultList>(
										getActivity(), false) {
									@Override
									public void onSuccess(
											GiftuserResultList object) {
										super.onSuccess(object);
										// This result is unwrapped with getResults before being
										// added to the adapter.
										adapter.addList(object.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
									}
									@Override
									public void onFinished() {
										// Ends the pull-to-refresh indicator once a request
										// completes, using the attacher stored in onViewCreated.
										super.onFinished();
										mPullToRefreshAttacher.setRefreshComplete();
									}
								});
					}
				});
		listView.setAdapter(adapter);
	}
	/**
	 * Registers the list with the host's refresh attacher, so a pull reloads it through
	 * requestData. It also shows the refreshing state right away while the first tab's load runs.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshAttacher = ((Base)getActivity()).getPullToRefreshAttacher();
		mPullToRefreshAttacher.addRefreshableView(listView,
				new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {
			
			@Override
			public void onRefreshStarted(View arg0) {
				requestData();
				
			}
		});
		mPullToRefreshAttacher.setRefreshing(true);
	}
	
}
