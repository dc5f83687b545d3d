/*
 * Pages through an array of picture sources, with one PictureFragment per source plus one final
 * extra page created from "ads". getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged rebuilds all pages and a new array from setSrc shows up on pages already
 * displayed.
 */
package com.solnelix.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solnelix.android.ui.PictureFragment;

public class PictureShowAdapter extends FragmentPagerAdapter {
	private String[] src;
	private String[] smalls;

	public PictureShowAdapter(FragmentManager fm) {
		super(fm);
	}

	public PictureShowAdapter(FragmentManager fm, String[] srcs) {
		super(fm);
		this.src = srcs;
	}
	
	@Override
	public Fragment getItem(int position) {
        // Positions past the last source get the "ads" fragment; with getCount's +1 that is only
        // the final page. For example, three sources give pages 0 to 2, and page 3 is "ads".
        return position<src.length?PictureFragment.newInstance(src[position]):PictureFragment.newInstance("ads");
    }

	public String[] getSrc() {
		return src;
	}

	public void setSrc(String[] src) {
		this.src = src;
	}

	public String[] getSmalls() {
		return smalls;
	}

	public void setSmalls(String[] smalls) {
		this.smalls = smalls;
	}

	@Override
	public int getCount() {
		// A null array gives no pages at all, not even the extra one.
		return src != null ? src.length + 1 : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        return "??";
    }
}
