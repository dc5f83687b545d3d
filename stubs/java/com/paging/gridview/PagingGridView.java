// Stand-in for the PagingGridView module (not served by any registry; the project's copy added continueLoadMoreItems): a GridView that asks its listener for more items when scrolled to the end.
package com.paging.gridview;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class PagingGridView extends GridView {

	public interface Pagingable {
		void onLoadMoreItems();

		void continueLoadMoreItems();
	}

	private boolean isLoading;
	private boolean hasMoreItems;
	private Pagingable pagingableListener;
	private OnScrollListener outerScrollListener;

	public PagingGridView(Context context) {
		super(context);
		init();
	}

	public PagingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagingGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setPagingableListener(Pagingable pagingableListener) {
		this.pagingableListener = pagingableListener;
	}

	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
	}

	public void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	// The items are already in the caller's adapter; they are not used here and may be null.
	public void onFinishLoading(boolean hasMoreItems, List<? extends Object> newItems) {
		this.hasMoreItems = hasMoreItems;
		this.isLoading = false;
	}

	// A listener set by the app still gets every scroll event; paging uses its own listener.
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		outerScrollListener = listener;
	}

	private void init() {
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				// A scroll that ends at the bottom after the last page asks again for the next
				// page, once per scroll.
				if (state == SCROLL_STATE_IDLE && lastItemVisible() && !isLoading
						&& !hasMoreItems && pagingableListener != null) {
					isLoading = true;
					pagingableListener.continueLoadMoreItems();
				}
				if (outerScrollListener != null) {
					outerScrollListener.onScrollStateChanged(view, state);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& !isLoading && hasMoreItems && pagingableListener != null) {
					isLoading = true;
					pagingableListener.onLoadMoreItems();
				}
				if (outerScrollListener != null) {
					outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
	}

	private boolean lastItemVisible() {
		int total = getCount();
		return total > 0 && getLastVisiblePosition() >= total - 1;
	}
}
