/*
 * Runs the blocking detail fetch on the thread that executes it, then posts a single callback to
 * the main looper. The callback reports success with the app context and the detail when a detail
 * came back, and failure otherwise.
 */
package com.quariro.mead.os.df;

import com.quariro.mead.base.core.log.SdkLog;
import com.quariro.mead.base.lib.app.UiThread;

/**
 * Loads an ad's detail and gives it to the listener on the UI thread.
 */
class AppDetailLoadTask implements Runnable {

	private final DiyOfferWallManager manager;
	private final AppSummaryObject object;
	private final AppDetailDataInterface listener;

	AppDetailLoadTask(DiyOfferWallManager manager, AppSummaryObject object, AppDetailDataInterface listener) {
		this.manager = manager;
		this.object = object;
		this.listener = listener;
	}

	@Override
	public void run() {
		AppDetailObject detail = null;
		try {
			detail = manager.getAppDetailData(object);
		}
		catch (Throwable t) {
			SdkLog.error(t);
		}
		final AppDetailObject result = detail;
		UiThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (result == null) {
					listener.onLoadAppDetailDataFailed();
				} else {
					listener.onLoadAppDetailDataSuccess(DiyOfferWallManager.appContext, result);
				}
			}
		});
	}
}
