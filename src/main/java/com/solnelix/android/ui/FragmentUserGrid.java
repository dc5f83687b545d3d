/*
 * Shows users in a paged grid, filtered by a FilterUser from the arguments or saved state and
 * sorted by an orderBy string chosen in the action bar's list navigation. Picking a sort, or
 * pulling to refresh, calls requestData, which swaps in a fresh adapter and fetches page 1;
 * PagingGridView's listener then fetches the following pages. The page, hasMore and paging fields
 * are shared by all three request paths. Each callback remembers the adapter it was made for, so
 * late answers for an old sort are dropped. onDetach returns the action bar to standard
 * navigation.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.UserGridAdapter;
import com.solnelix.android.entity.FilterUser;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.DensityUtil;
import com.paging.gridview.PagingGridView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentUserGrid extends GoogleAdFragment {

	private PullToRefreshAttacher mPullToRefreshAttacher;
	private PagingGridView gridView;
	private UserGridAdapter adapter;
	private AppService service = AppService.getInstance(getActivity());;

	/**
	 * Sort keys sent to getUsersV2; the navigation list maps its six entries onto six of them.
	 */
	public static final String TYPE_NEW_JOIN = "join";
	public static final String TYPE_NEW_LOGIN = "login";
	public static final String TYPE_POPULAR = "popular";
	public static final String TYPE_NAR = "nar";
	public static final String TYPE_CHARM = "chram";
	public static final String TYPE_RICH = "rich";
	public static final String TYPE_ACTIVE = "active";
	public static final String TYPE_ISVIP = "isVip";
	/**
	 * Read by every request path, so the current sort applies to scroll-loaded pages as well as to
	 * the first page.
	 */
	public String orderBy = TYPE_NEW_JOIN;
	private FilterUser filterUser;
	private User user;
	/**
	 * page is the next page number to request; each request reads it and then increments it.
	 * hasMore turns false after an empty page and stops guarded scroll loads. paging is true while
	 * an onLoadMoreItems request is out.
	 */
	private int page = 1;
	private boolean hasMore=true;
	private boolean paging;

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
		// Only the filter is saved; orderBy and the loaded users are not, so a recreated fragment
		// starts again at TYPE_NEW_JOIN.
		outState.putSerializable("data", filterUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			filterUser = (FilterUser) savedInstanceState.getSerializable("data");
		} else {
			filterUser = (FilterUser) getArguments().getSerializable("data");
		}

		View v = inflater
				.inflate(R.layout.fragment_user_grid, container, false);
		gridView = (PagingGridView) v.findViewById(R.id.list);
		// Columns are the screen width divided by 110 dp in pixels, never fewer than 3. If dip2px
		// gives 330, a 1080-pixel screen gets 3 columns and a 1440-pixel screen gets 4 (1440/330 =
		// 4.36, truncated).
		int num = getResources().getDisplayMetrics().widthPixels
				/ DensityUtil.dip2px(getActivity(), 110);
		if(num < 3){
			num = 3;
		}
		gridView.setNumColumns(num);
		
		adapter = new UserGridAdapter(getActivity());
		adapter.setSimpleOnItemClickListener(gridView);
		gridView.setAdapter(adapter);
		user = Config.getAppConfig(getActivity()).getUser();
		// request
		mPullToRefreshAttacher = ((BaseMain) getActivity())
				.getPullToRefreshAttacher();
		mPullToRefreshAttacher.addRefreshableView(gridView,
				new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {
						requestData(orderBy);
					}
				});

		// actionbar
		BaseMain context = (BaseMain) getActivity();
		context.getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		List<String> list = new ArrayList<String>();
		list.add(getActivity().getResources().getString(R.string.user_zuixinjiaru));
		list.add(getActivity().getResources().getString(R.string.user_huoyue));
		list.add(getActivity().getResources().getString(R.string.user_fujin));
		list.add(getActivity().getResources().getString(R.string.user_mingxing));
		list.add(getActivity().getResources().getString(R.string.user_rich));
		list.add(getActivity().getResources().getString(R.string.user_isvip));
		SpinnerAdapter sp = new ArrayAdapter<String>(context,
				R.layout.view_actionbar_list, list);
		context.getSupportActionBar().setListNavigationCallbacks(sp,
				new ActionBar.OnNavigationListener() {

					@Override
					public boolean onNavigationItemSelected(int position,
							long itemId) {
						// Positions follow the order of the labels added to list above. Each case
						// stores the sort, shows the refresh spinner and reloads from page 1.
						// Returning false reports the event as not handled.
						switch (position) {
						case 0:
							orderBy = TYPE_NEW_JOIN;
							mPullToRefreshAttacher.setRefreshing(true);
							requestData(orderBy);
							break;
						case 1:
							orderBy = TYPE_ACTIVE;
							mPullToRefreshAttacher.setRefreshing(true);
							requestData(orderBy);
							break;
						case 2:
							orderBy = TYPE_NAR;
							mPullToRefreshAttacher.setRefreshing(true);
							requestData(orderBy);
							break;
						case 3:
							orderBy = TYPE_CHARM;
							mPullToRefreshAttacher.setRefreshing(true);
							requestData(orderBy);
							break;
						case 4:
							orderBy = TYPE_RICH;
							mPullToRefreshAttacher.setRefreshing(true);
							requestData(orderBy);
							break;
						case 5:
							orderBy = TYPE_ISVIP;
							mPullToRefreshAttacher.setRefreshing(true);
							requestData(orderBy);
							break;
						}
						return false;
					}
				});
		// page
		gridView.setHasMoreItems(true);
		gridView.setPagingableListener(new PagingGridView.Pagingable() {

			@Override
			public void onLoadMoreItems() {
				// Lets only one guarded scroll load run at a time and stops loading once a page
				// came back empty; paging is cleared again in onSuccess.
				if(hasMore && !paging){
					paging=true;
					// page++ sends the current number and leaves the next one: after requestData
					// has sent page 1, this sends 2 and leaves 3.
					service.getUsersV2(
							orderBy, filterUser.getGender(), filterUser.getType(),
							filterUser.getLanguage(), filterUser.getTag(),
							filterUser.getCity(), "0", user.getLang(),
							user.getLat(), null, page++,
							new ServiceFinished(getActivity(), false) {
								private UserGridAdapter requested = adapter;

								@Override
								public void onSuccess(Object object) {
									super.onSuccess(object);
									// A page asked for before the sort or refresh that made a new
									// adapter is dropped.
									if (requested != adapter) return;
									UserResultList result=(UserResultList) object;
									// A non-empty page is appended; an empty one sets hasMore
									// false, which onFinishLoading hands to the grid.
									if(result.getResults().size()>0){
										adapter.addList(result);
										adapter.notifyDataSetChanged();
										hasMore=true;
									}else{
										hasMore=false;
									}
									paging=false;
									gridView.onFinishLoading(hasMore,null);
								}

								@Override
								public void onFinished() {
									super.onFinished();
									mPullToRefreshAttacher.setRefreshComplete();
								}
							});
				}
				
			}
			@Override
			public void continueLoadMoreItems() {
				service.getUsersV2(
						orderBy, filterUser.getGender(), filterUser.getType(),
						filterUser.getLanguage(), filterUser.getTag(),
						filterUser.getCity(), "0", user.getLang(),
						user.getLat(), null, page++,
						new ServiceFinished(getActivity(), false) {
							private UserGridAdapter requested = adapter;

							@Override
							public void onSuccess(Object object) {
								super.onSuccess(object);
								if (requested != adapter) return;
								UserResultList result=(UserResultList) object;
								if(result.getResults().size()>0){
									adapter.addList(result);
									adapter.notifyDataSetChanged();
									hasMore=true;
								}else{
									hasMore=false;
								}
								paging=false;
								gridView.onFinishLoading(hasMore,null);
							}

							@Override
							public void onFinished() {
								super.onFinished();
								mPullToRefreshAttacher.setRefreshComplete();
							}
						});
				
			}
		});
		return v;
	}

	/**
	 * Starts over with a new adapter and page 1, so results from the earlier sort, shown or still
	 * on their way, are dropped; hasMore and paging are reset so scroll paging works again.
	 */
	public void requestData(String orderBy) {
		adapter=new UserGridAdapter(getActivity());
		gridView.setAdapter(adapter);
		// The grid stays in its loading state until the first page's onSuccess clears it; this
		// path calls setIsLoading rather than onFinishLoading.
		gridView.setIsLoading(true);
		gridView.setHasMoreItems(true);
		// Reset to 1 so the page++ below sends 1 and leaves 2 for the first scroll load.
		page=1;
		hasMore=true;
		paging=false;
		// The orderBy parameter shadows the field, while the scroll paths read the field, so
		// callers pass the field to keep later pages in the same sort.
		service.getUsersV2(
				orderBy, filterUser.getGender(), filterUser.getType(),
				filterUser.getLanguage(), filterUser.getTag(),
				filterUser.getCity(), "0", user.getLang(), user.getLat(), null,
				page++, new ServiceFinished(getActivity(), false) {
					private UserGridAdapter requested = adapter;

					@Override
					public void onSuccess(Object object) {
						super.onSuccess(object);
						if (requested != adapter) return;
						UserResultList result=(UserResultList) object;
						if(result.getResults().size()>0){
							adapter.addList(result);
							adapter.notifyDataSetChanged();
							hasMore=true;
						}else{
							hasMore=false;
						}
						paging=false;
						gridView.setIsLoading(false);
					}

					@Override
					public void onFinished() {
						super.onFinished();
						// The null check skips ending the spinner if onCreateView has not set the
						// attacher yet.
						if (mPullToRefreshAttacher != null) {
							mPullToRefreshAttacher.setRefreshComplete();
						}
					}
				});
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BaseMain context = (BaseMain) getActivity();
		// Undoes the list navigation mode set in onCreateView; the cast needs the host to be
		// BaseMain.
		context.getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		service.stop(getActivity(), true);
	}
}
