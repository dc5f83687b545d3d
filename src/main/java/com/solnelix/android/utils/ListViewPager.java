package com.solnelix.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quariro.mooding.R;

import java.util.concurrent.atomic.AtomicBoolean;

// ListView twin of NewStaggeredGridViewPager. With top set, older pages are loaded when the list
// is scrolled to its first row and the loading view is a header instead of a footer.
public class ListViewPager {
	private ListView listView;
	private Integer page = 1;
	private Boolean hasMore = true;
	private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
	private boolean top;
	private LinearLayout loadingLayout;

	public ListViewPager(Context context, final ListView mListView,
			final PagerService service) {
		this(context, mListView, false, service);
	}

	public ListViewPager(Context context, final ListView mListView,
			boolean top, final PagerService service) {
		page = 1;
		hasMore = true;
		keepOnAppending.set(true);
		this.top = top;
		listView = mListView;
		loadingLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_loading_layout, null);
		if (top) {
			listView.addHeaderView(loadingLayout);
		} else {
			listView.addFooterView(loadingLayout);
		}
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// keepOnAppending blocks further requests while one page is in flight; hasMore
				// stops them after an empty page.
				if (hasMore && keepOnAppending.get()) {
					if (ListViewPager.this.top) {
						if (firstVisibleItem == 0) {
							getData(service);
						}
					} else if (firstVisibleItem + visibleItemCount == totalItemCount) {
						getData(service);
					}
				}
			}
		});
	}

	public void removeFootView() {
		if (top) {
			listView.removeHeaderView(loadingLayout);
		} else {
			listView.removeFooterView(loadingLayout);
		}
	}

	private void getData(PagerService service) {
		// The item count before the request lets onFinished detect a page that added nothing.
		final int pCount = listView.getCount();
		keepOnAppending.set(false);
		service.getNext(page++, new OnServiceFinished() {

			@Override
			public void onFinished() {
				if (listView.getCount() == pCount) {
					hasMore = false;
				}
				// The service must call onFinished, even on failure, or no further page is ever
				// requested.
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
