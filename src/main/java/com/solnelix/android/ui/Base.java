/*
 * Sets up each activity with the shared AppService and a pull-to-refresh attacher, which
 * subclasses reach through the service field and getPullToRefreshAttacher.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.solnelix.android.service.tong.AppService;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

/**
 * Base of the app's activities: the backend service and the pull-to-refresh attacher.
 */
public class Base extends ActionBarActivity {
	protected AppService service;
	protected PullToRefreshAttacher mPullToRefreshAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Taken before super.onCreate, so the field is already set while the superclass restores
		// state. The activity is attached by then, so getInstance stores its application context.
		service = AppService.getInstance(this);
		super.onCreate(savedInstanceState);
		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
	}

	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

	/** The layouts' back buttons. */
	public void back(View view) {
		finish();
	}
}
