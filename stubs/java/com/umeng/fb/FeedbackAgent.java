// Stand-in for the Umeng feedback SDK (hosted service, not rebuilt): sync and the feedback screen do nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}
}
