// Stand-in for the ActionBar-PullToRefresh ActionBarCompat extra (not served by the registry): the library attacher, obtained per activity.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;

public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

	private final Activity activity;

	protected PullToRefreshAttacher(Activity activity) {
		this.activity = activity;
	}

	public static PullToRefreshAttacher get(Activity activity) {
		return new PullToRefreshAttacher(activity);
	}
}
