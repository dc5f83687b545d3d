/*
 * Supplies the pages of a ViewPager. Each page is a new FragmentPopular configured only through an
 * arguments Bundle. The language and the other flag go into every bundle, and the position picks a
 * word type plus optional type and date filters. The flag selects between two position maps, eight
 * pages or six. The page count and titles come from the CONTENT array, so its length and order
 * must match the chosen map.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solnelix.android.ui.FragmentPopular;
import com.solnelix.android.utils.DateUtil;

import java.util.Calendar;

public class WordFragmentAdapter extends FragmentPagerAdapter {

	private Context mContext;

	/**
	 * Selects the shorter six-page mapping, which leaves out the nar and attention pages.
	 */
	private boolean other;

	private String language;

	/**
	 * Page titles in page order; its length is taken as the page count.
	 */
	protected String[] CONTENT;

	public WordFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public WordFragmentAdapter(FragmentManager fm, Context context, String language, boolean other, String[] CONTENT) {
		super(fm);
		this.mContext = context;
		this.language = language;
		this.other = other;
		this.CONTENT = CONTENT;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;

		// cal is reset to now minus a fixed number of days for the hot pages, and its formatted
		// date is passed as the "date" argument.
		Calendar cal = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		Bundle bundle = new Bundle();
		bundle.putString("lang", this.language);
		bundle.putBoolean("other", other);

		if (!other) {

			switch (position) {
			case 0:
				bundle.putString("wordType", FragmentPopular.WordType.last.toString());
				break;

			case 1:
				bundle.putString("wordType", FragmentPopular.WordType.nar.toString());
				break;

			case 2:
				bundle.putString("wordType", FragmentPopular.WordType.attention.toString());
				break;

			// Same word type as page 0, with an extra "type" value of "00".
			case 3:
				bundle.putString("wordType", FragmentPopular.WordType.last.toString());
				bundle.putString("type", "00");
				break;
			case 4:
				bundle.putString("wordType", FragmentPopular.WordType.hot.toString());
				// 86,400,000 ms is one day, so this sets cal to 24 hours before now. The later
				// cases use 7, 30 and 365 days, all computed in long arithmetic.
				cal.setTimeInMillis(now.getTimeInMillis() - 86400000L);
				bundle.putString("date", DateUtil.dateToString(cal.getTime()));
				break;
			case 5:
				bundle.putString("wordType", FragmentPopular.WordType.hot.toString());
				cal.setTimeInMillis(now.getTimeInMillis() - 7 * 86400000L);
				bundle.putString("date", DateUtil.dateToString(cal.getTime()));
				break;
			case 6:
				bundle.putString("wordType", FragmentPopular.WordType.hot.toString());
				cal.setTimeInMillis(now.getTimeInMillis() - 30 * 86400000L);
				bundle.putString("date", DateUtil.dateToString(cal.getTime()));
				break;
			case 7:
				bundle.putString("wordType", FragmentPopular.WordType.hot.toString());
				cal.setTimeInMillis(now.getTimeInMillis() - 365 * 86400000L);
				bundle.putString("date", DateUtil.dateToString(cal.getTime()));
				break;
			}
		} else {
			// Positions 0 and 1 match non-other positions 0 and 3, and positions 2 to 5 match the
			// hot pages at positions 4 to 7.
			switch (position) {
			case 0:
				bundle.putString("wordType", FragmentPopular.WordType.last.toString());
				break;
			case 1:
				bundle.putString("wordType", FragmentPopular.WordType.last.toString());
				bundle.putString("type", "00");
				break;
			case 2:
				bundle.putString("wordType", FragmentPopular.WordType.hot.toString());
				cal.setTimeInMillis(now.getTimeInMillis() - 86400000L);
				bundle.putString("date", DateUtil.dateToString(cal.getTime()));
				break;
			case 3:
				bundle.putString("wordType", FragmentPopular.WordType.hot.toString());
				cal.setTimeInMillis(now.getTimeInMillis() - 7 * 86400000L);
				bundle.putString("date", DateUtil.dateToString(cal.getTime()));
				break;
			case 4:
				bundle.putString("wordType", FragmentPopular.WordType.hot.toString());
				cal.setTimeInMillis(now.getTimeInMillis() - 30 * 86400000L);
				bundle.putString("date", DateUtil.dateToString(cal.getTime()));
				break;
			case 5:
				bundle.putString("wordType", FragmentPopular.WordType.hot.toString());
				cal.setTimeInMillis(now.getTimeInMillis() - 365 * 86400000L);
				bundle.putString("date", DateUtil.dateToString(cal.getTime()));
				break;
			}
		}

		// Every call builds a new fragment, and a position with no matching case still gets one,
		// with only lang and other set.
		fragment = new FragmentPopular();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		// Must not exceed the cases handled in getItem, or the extra pages load without a word
		// type.
		return CONTENT.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position];
	}
}
