// Stand-in for the ActionBar-PullToRefresh library's attacher (not served by the registry): a pull-down at the top of a registered view starts a refresh; no header view is drawn.
package uk.co.senab.actionbarpulltorefresh.library;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public class PullToRefreshAttacher {

	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	// A pull longer than this many pixels always counts, even on a tall view.
	private static final int MAX_PULL_THRESHOLD_PX = 100;

	private boolean refreshing;

	public PullToRefreshAttacher() {
	}

	public void addRefreshableView(View view, OnRefreshListener listener) {
		view.setOnTouchListener(new PullTouchListener(listener));
	}

	// Only shows the refreshing state; the listener runs when the user pulls.
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public void setRefreshComplete() {
		refreshing = false;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	private static boolean isAtTop(View view) {
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			if (list.getChildCount() == 0) {
				return true;
			}
			return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
		}
		return view.getScrollY() <= 0;
	}

	private class PullTouchListener implements View.OnTouchListener {

		private final OnRefreshListener listener;
		private boolean tracking;
		private float startY;

		PullTouchListener(OnRefreshListener listener) {
			this.listener = listener;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				tracking = isAtTop(view);
				startY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isAtTop(view)) {
					tracking = false;
					break;
				}
				if (!tracking) {
					// The view reached its top during this gesture: measure the pull from here.
					tracking = true;
					startY = event.getY();
					break;
				}
				if (event.getY() - startY > threshold(view)) {
					tracking = false;
					startY = Float.MAX_VALUE;
					if (!refreshing) {
						refreshing = true;
						if (listener != null) {
							listener.onRefreshStarted(view);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				break;
			default:
				break;
			}
			// The view keeps handling the touch itself (scrolling, item clicks).
			return false;
		}

		private int threshold(View view) {
			int quarter = view.getHeight() / 4;
			return quarter > 0 ? Math.min(quarter, MAX_PULL_THRESHOLD_PX) : MAX_PULL_THRESHOLD_PX;
		}
	}
}
