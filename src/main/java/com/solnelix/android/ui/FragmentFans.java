/*
 * Shows a paged list of the fans of the user passed in the arguments, loading each page through
 * AppService.getFans when the list pager asks for it. requestData empties the adapter and replaces
 * the pager, so calling it again reloads from the start.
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

public class FragmentFans extends BaseFragment {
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
	public FragmentFans() {
		service = AppService.getInstance(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_fans_follow, container,
				false);
		listView = (ListView) v.findViewById(R.id.list);
		adapter = new UserAdapter(getActivity());
		adapter.setSimpleOnItemClickListener(listView);
		// The arguments must hold a serializable User under "data". Its id chooses whose fans are
		// loaded.
		user = (User) getArguments().getSerializable("data");
		requestData();
		return v;
	}

	public void requestData() {
		adapter.clear();
		// Removes the previous pager's footer from the list before a new pager takes over the same
		// ListView.
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(getActivity(), listView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int page,
							final ListViewPager.OnServiceFinished finished) {
						service.getFans(
								user.getId(),
								page,
								new ServiceFinished<UserResultList>(
										getActivity(), false) {
									@Override
									public void onSuccess(
											UserResultList object) {
										super.onSuccess(object);
										// Appends the page to what is already loaded, notifies the
										// list, then tells the pager the page finished.
										adapter.addList(object);
										adapter.notifyDataSetChanged();
										finished.onFinished();
										// Re-measures the list's height from its children after
										// each page is added.
										Utility.setListViewHeightBasedOnChildren(listView);
									}
								});
					}
				});
		listView.setAdapter(adapter);
	}
}
