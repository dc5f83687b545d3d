package com.quariro.mead.os.df;

import com.quariro.mead.base.core.log.SdkLog;
import com.quariro.mead.base.lib.app.UiThread;

/**
 * Loads an ad list and gives it to the listener on the UI thread; a server error code goes to
 * onLoadAppSumDataFailedWithErrorCode, any other failure (or no list) to onLoadAppSumDataFailed.
 */
class AdListLoadTask implements Runnable {

	private final DiyOfferWallManager manager;
	private final int reqType;
	private final boolean getUserSession;
	private final AppSummaryDataInterface listener;

	AdListLoadTask(DiyOfferWallManager manager, int reqType, boolean getUserSession, AppSummaryDataInterface listener) {
		this.manager = manager;
		this.reqType = reqType;
		this.getUserSession = getUserSession;
		this.listener = listener;
	}

	@Override
	public void run() {
		AppSummaryObjectList list = null;
		int errorCode = 0;
		try {
			list = manager.getOfferWallAdList(reqType, getUserSession);
		}
		catch (ErrorCodeException e) {
			errorCode = e.getErrCode();
		}
		catch (Throwable t) {
			SdkLog.error(t);
		}
		final AppSummaryObjectList result = list;
		final int code = errorCode;
		UiThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (code != 0) {
					listener.onLoadAppSumDataFailedWithErrorCode(code);
				} else if (result == null) {
					listener.onLoadAppSumDataFailed();
				} else {
					listener.onLoadAppSumDataSuccess(DiyOfferWallManager.appContext, result);
				}
			}
		});
	}
}
