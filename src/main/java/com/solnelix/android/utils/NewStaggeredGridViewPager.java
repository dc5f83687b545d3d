/*
 * Adds endless loading to a StaggeredGridView. A loading footer is attached, and a scroll listener
 * asks the PagerService for the next page when the last item comes into view. While a request
 * runs, keepOnAppending is false so no second request starts. A request that adds no items sets
 * hasMore to false and stops further loading. reset and reRequest restore the first-page state but
 * leave the footer in place.
 */
package com.solnelix.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;

import com.quariro.mooding.R;
import com.etsy.android.grid.StaggeredGridView;

import java.util.concurrent.atomic.AtomicBoolean;

public class NewStaggeredGridViewPager {
	private StaggeredGridView listView;
	private Integer page = 1;
	private Boolean hasMore = true;
	private Integer lastItem = 0;
	/**
	 * Cleared before each request and set again only in onFinished, so a service that never calls
	 * onFinished stops all further loading.
	 */
	private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
	private PagerService pagerService;
	private OnScrollListener onScrollListener;
	private LinearLayout loadingLayout;

	public NewStaggeredGridViewPager(Context context,
			final StaggeredGridView mListView, final PagerService service) {
		page = 1;
		lastItem = 0;
		hasMore = true;
		keepOnAppending.set(true);
		listView = mListView;
		loadingLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_loading_layout, null);
		listView.addFooterView(loadingLayout);
		onScrollListener = new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (hasMore && keepOnAppending.get()) {
					lastItem = firstVisibleItem + visibleItemCount - 1;
					// Example: with item 5 first, 4 items visible and 9 in total, the last item is
					// on screen, so the next page is requested.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						getData(service);
					}
				}
			}
		};
		listView.setOnScrollListener(onScrollListener);
	}

	public void removeFootView() {
		listView.removeFooterView(loadingLayout);
	}

	public void reset() {
		page = 1;
		lastItem = 0;
		hasMore = true;
		keepOnAppending.set(true);
	}

	public void requestData() {

	}

	public void reRequest() {
		page = 1;
		lastItem = 0;
		hasMore = true;
		keepOnAppending.set(true);
	}

	/**
	 * 请求下一页
	 * 
	 * @param service
	 *            提供数据的服务
	 */
	private void getData(PagerService service) {
		// Count taken before the request; if it is unchanged when onFinished runs, the page added
		// nothing.
		final int pCount = listView.getCount();
		keepOnAppending.set(false);
		// page++ passes the current number and then advances it, so requests go 1, 2, 3 and so on.
		service.getNext(page++, new OnServiceFinished() {

			@Override
			public void onFinished() {
				if (listView.getCount() == pCount) {
					hasMore = false;
				}
				keepOnAppending.set(true);
			}

		});
	}

	public interface PagerService {
		public void getNext(int page, OnServiceFinished finished);
	};

	public interface OnServiceFinished {
		public void onFinished();
	};
}
