/*
 * Shows a paged list of the users that the argument user follows, with each page fetched through
 * AppService.getAttentions as the list pager requests it. requestData clears the adapter and swaps
 * in a new pager, so each call restarts paging from the first page.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quariro.mooding.R;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.Utility;

public class FragmentFollow extends BaseFragment {
	private AppService service;
	private ListViewPager pager;
	private ListView listView;
	private UserAdapter adapter;
	private User user;

	@Override
	public void onSaveInstanceState(Bundle sa)
	{
		super.onSaveInstanceState(sa);
		// Each time state is saved, the fragment is marked as visible to the user.
		setUserVisibleHint(true);
	}
	public FragmentFollow() {
		service = AppService.getInstance(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_fans_follow, container,
				false);
		listView = (ListView) v.findViewById(R.id.list);
		adapter = new UserAdapter(getActivity());
		adapter.setSimpleOnItemClickListener(listView);
		// Expects a serializable User in the arguments under "data". Its id selects whose followed
		// users are loaded.
		user = (User) getArguments().getSerializable("data");
		requestData();
		return v;
	}

	public void requestData() {
		adapter.clear();
		// Takes the old pager's footer off the list before the replacement pager attaches to the
		// same ListView.
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(getActivity(), listView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int page,
							final ListViewPager.OnServiceFinished finished) {
						service.getAttentions(
								user.getId(),
								page,
								new ServiceFinished<UserResultList>(
										getActivity(), false) {
									@Override
									public void onSuccess(
											UserResultList object) {
										super.onSuccess(object);
										// Adds the page to the rows already shown, then signals
										// the pager that it may request the next page.
										adapter.addList(object);
										adapter.notifyDataSetChanged();
										finished.onFinished();
										// Resizes the list to fit all loaded rows after each page.
										Utility.setListViewHeightBasedOnChildren(listView);
									}
								});
					}
				});
		listView.setAdapter(adapter);
	}
}
