/*
 * Lists the notes posted by the user passed in the arguments under "data", one page at a time.
 * onCreateView creates the adapter and calls requestData. requestData resets the list and builds a
 * ListViewPager whose getNext asks AppService.getNotes for that user's page. Each success appends
 * the page, tells the pager it has finished, and resizes the list to the total height of its
 * children.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quariro.mooding.R;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.Utility;

public class FragmentPosted extends BaseFragment {

	private ListView listView;
	private User user;
	private AppService service = AppService.getInstance(getActivity());
	private NoteAdapter adapter;
	private ListViewPager pager;

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_posted, container, false);
		listView = (ListView) v.findViewById(R.id.list);
		adapter = new NoteAdapter(getActivity());
		adapter.setSimpleListener(listView);
		user = (User) getArguments().getSerializable("data");
		requestData();
		return v;
	}

	public void onResume() {
		super.onResume();
		// NoteAdapter.postComment is static and shared; when it has entries, the list redraws on
		// resume.
		if (NoteAdapter.postComment.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	public void requestData() {

		// Clears the rows and the old footer so that a repeated call starts over.
		adapter.clear();
		if (pager != null)
			pager.removeFootView();

		pager = new ListViewPager(getActivity(), listView, new ListViewPager.PagerService() {

			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				service.getNotes(user.getId(), null, "0", null, "0", null,
						false, page, getActivity(),
						new ServiceFinished<NoteResultList>(getActivity(),
								false) {
							@Override
							public void onSuccess(NoteResultList object) {
								super.onSuccess(object);
								adapter.addItems(object.getResults());
								adapter.notifyDataSetChanged();
								finished.onFinished();
								// Resizes after every page so the list's height matches all the
								// rows loaded so far.
								Utility.setListViewHeightBasedOnChildren(listView);
							}
						});
			}
		});
		// The adapter is attached after the pager is built.
		listView.setAdapter(adapter);
	}
}
