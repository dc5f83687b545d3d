/*
 * Shows one paginated, pull-to-refresh list of notes queried by lang and lat. It reuses the words
 * layout with the tab indicator hidden. onCreateView builds the list, a dismissible header and the
 * NoteAdapter. onViewCreated hooks the list into the host BaseMain's pull-to-refresh attacher and
 * loads the first page. updateLast restarts paging by emptying the adapter and replacing the
 * ListViewPager, whose page requests call AppService.getNotes and append the results.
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
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentWordsNar extends GoogleAdFragment {
	private NoteAdapter adapter;
	private ListView listView;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private ListViewPager listPager;
	private String date;
	private AppService service = AppService.getInstance(getActivity());
    private String lang, lat;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
        // lang and lat are the only values needed to rebuild the query after re-creation.
        outState.putString("lang", lang);
        outState.putString("lat", lat);
    }

    @Override
    public void onResume() {
        super.onResume();
        // NoteAdapter.postComment is static, so its contents are shared across screens. When it
        // holds entries, the rows are redrawn on returning here.
        if (NoteAdapter.postComment.size() > 0)
            adapter.notifyDataSetChanged();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            lang = getArguments().getString("lang");
            lat = getArguments().getString("lat");
        } else {
            lang = savedInstanceState.getString("lang");
            lat = savedInstanceState.getString("lat");
        }


		View view = inflater.inflate(R.layout.fragment_words,container,false);
        listView = (ListView) view.findViewById(R.id.list);
        // The shared layout carries a page indicator that this single list does not use.
        view.findViewById(R.id.indicator).setVisibility(View.GONE);

		final View headView = LayoutInflater.from(getActivity())
				.inflate(R.layout.view_divide, null);
		listView.addHeaderView(headView);
		// The delete button hides only the adpanel inside the header; the header view itself stays
		// in the list.
		headView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				headView.findViewById(R.id.adpanel).setVisibility(View.GONE);
			}
		});

        adapter = new NoteAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setSimpleListener(listView);
		return view;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // get the PullToRefresh attacher from the Activity
        mPullToRefreshAttacher = ((BaseMain) getActivity()).getPullToRefreshAttacher();
        mPullToRefreshAttacher.addRefreshableView(listView,
                new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {
            @Override
            public void onRefreshStarted(View arg0) {
                updateLast();
            }
        });
        // Shows the refresh spinner for the first load; setRefreshComplete in onFinished clears
        // it.
        mPullToRefreshAttacher.setRefreshing(true);
        updateLast();

    }

    public void updateLast(){
        // Clearing first means a refresh does not append to old rows. The old pager's footer is
        // removed before a new pager takes the same ListView.
        adapter.clear();
        if(listPager != null)
            listPager.removeFootView();
        listPager = new ListViewPager(getActivity(), listView,
                new ListViewPager.PagerService() {
                    @Override
                    public void getNext(int page,
                                        final ListViewPager.OnServiceFinished finished) {
                        // ListViewPager supplies the page number. Results are appended to the
                        // existing rows, and finished.onFinished is called only in onSuccess,
                        // after the rows are added.
                        service.getNotes(lang, lat, page, getActivity(),
                                new ServiceFinished<NoteResultList>(
                                        getActivity(), false) {
                                    @Override
                                    public void onSuccess(
                                            NoteResultList values) {
                                        super.onSuccess(values);
                                        adapter.addItems(values.getResults());
                                        adapter.notifyDataSetChanged();
                                        finished.onFinished();
                                    }

                                    @Override
                                    public void onFinished() {
                                        super.onFinished();
                                        mPullToRefreshAttacher.setRefreshComplete();
                                    }
                                });
                    }
                });
    }
}
