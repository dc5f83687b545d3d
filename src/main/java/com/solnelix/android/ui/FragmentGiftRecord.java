/*
 * Shows a paged list of users from AppService.getUsers, filtered by a fixed User template that
 * onCreateView builds instead of reading it from arguments. requestData clears the adapter and
 * replaces the pager. Each page's result arrives as an Object, is cast to UserResultList and is
 * appended.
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

public class FragmentGiftRecord extends BaseFragment {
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
	public FragmentGiftRecord() {
		service = AppService.getInstance(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_nar, container,
				false);
		listView = (ListView) v.findViewById(R.id.list);
		adapter = new UserAdapter(getActivity());
		adapter.setSimpleOnItemClickListener(listView);
		// Builds a template whose fields are read back as the filter arguments to getUsers. Only
		// gender, lang, lat and status are set here, so the other fields go out with whatever
		// values a new User holds.
		user = new User();
		user.setGender("0");
		user.setLang("100");
		user.setLat("102");
		user.setStatus("0");
		requestData();
		return v;
	}

	public void requestData() {
		adapter.clear();
		// Removes the previous pager's footer before a new pager is attached.
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(getActivity(), listView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int page,
							final ListViewPager.OnServiceFinished finished) {
						service.getUsers(
								user.getGender(),
								user.getType(),
								user.getLanguage(),
								user.getTag(),
								user.getCity(),
								user.getStatus(),
								user.getLang(),
								user.getLat(),
								null,
								page,
								new ServiceFinished(
										getActivity(), true) {
									@Override
									public void onSuccess(Object object) {
										super.onSuccess(object);
										adapter.addList((UserResultList)object);
										adapter.notifyDataSetChanged();
										finished.onFinished();
									}
								});
					}
				});
		listView.setAdapter(adapter);
	}
}
