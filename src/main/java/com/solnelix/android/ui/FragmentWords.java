/*
 * Hosts a ViewPager of note-list tabs for one language, with a title indicator above it. The
 * language and the other flag come from the fragment arguments on first creation, and from saved
 * state on re-creation; onSaveInstanceState writes them back. When other is true, the pager gets a
 * shorter set of six tab titles instead of eight. The titles, the language and the flag all go to
 * WordFragmentAdapter, which builds the pages.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quariro.mooding.R;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.adapter.WordFragmentAdapter;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.utils.ListViewPager;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentWords extends BaseFragment {

    private boolean other;
	private AppService service = AppService.getInstance(getActivity());
    private String language;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
        outState.putString("lang", language);
        outState.putBoolean("other", other);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // First creation reads the arguments. A re-creation reads the values stored by
        // onSaveInstanceState, so both keys must be written there.
        if (savedInstanceState == null) {
            language = getArguments().getString("lang");
            other = getArguments().getBoolean("other");
        } else {
            language = savedInstanceState.getString("lang");
            other = savedInstanceState.getBoolean("other");
        }

		View view = inflater.inflate(R.layout.fragment_words,container,false);
        String[] content;
        // There are six titles when other is true and eight otherwise. The extra two sit at
        // positions 1 and 2, which shifts the anonymous and popular tabs right by two.
        if (other) {
            content = new String[]{getString(R.string.all), getString(R.string.niming),
                    getString(R.string.popular_day), getString(R.string.popular_week),getString(R.string.popular_month),
                    getString(R.string.popular_year)};
        } else {
            content = new String[]{getString(R.string.all), getString(R.string.user_fujin), getString(R.string.following_title), getString(R.string.niming),
                    getString(R.string.popular_day), getString(R.string.popular_week),getString(R.string.popular_month),
                    getString(R.string.popular_year)};
        }
        // The child fragment manager makes the pages belong to this fragment's own fragment
        // manager rather than the activity's.
        mAdapter = new WordFragmentAdapter(getChildFragmentManager(),
                getActivity(), language, other, content);

        mPager = (ViewPager)view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        TitlePageIndicator indicator = (TitlePageIndicator)view.findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
        mIndicator = indicator;
        indicator.setFooterColor(0xFF33B5E5);
        indicator.setSelectedBold(true);


        return view;
	}


    /**
     * These are durations in milliseconds: a day is 86,400,000, a week 604,800,000, a 30-day month
     * 2,592,000,000 and a 365-day year 31,536,000,000. The 1000L makes each product a long, since
     * the year value would overflow int.
     */
    private static final long week = 1000L * 60 * 60 * 24 * 7;
	private static final long year = 1000L * 60 * 60 * 24 * 365;
	private static final long month = 1000L * 60 * 60 * 24 * 30;
	private static final long day = 1000L * 60 * 60 * 24;
	private NoteAdapter adapter;
	private ListView listView;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private ListViewPager listPager;
	private String date;
	WordFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;

    /**
     * This cast requires the host activity to be a BaseMain. It switches the action bar to
     * standard navigation once the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseMain) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
}
