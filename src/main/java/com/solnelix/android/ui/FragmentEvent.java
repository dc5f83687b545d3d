/*
 * Fills a list with the current user's events page by page. ListViewPager calls getNext with a
 * page number, getEvents fetches that page, and the reply is appended to the EventAdapter before
 * the pager is told the page is done.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.EventAdapter;
import com.solnelix.android.entity.EventResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

/**
 * The events page: what others did to the user (likes, follows, gifts, comments, locks), newest first.
 */
public class FragmentEvent extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fans_follow, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list);
		final EventAdapter adapter = new EventAdapter(getActivity());
		listView.setAdapter(adapter);
		adapter.setSimpleOnItemClickListener(listView);
		// Read once when the view is made, so later pages use this id even if the stored user
		// changes.
		final String userId = Config.getAppConfig(getActivity()).getUserId();
		final AppService service = AppService.getInstance(getActivity());
		new ListViewPager(getActivity(), listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				service.getEvents(userId, page, new ServiceFinished<EventResultList>() {
					@Override
					public void onSuccess(EventResultList result) {
						super.onSuccess(result);
						adapter.addList(result);
						adapter.notifyDataSetChanged();
						// Called only from onSuccess and after the rows are added, so the pager
						// hears of a page once its data is in the list.
						finished.onFinished();
					}
				});
			}
		});
		return view;
	}
}
