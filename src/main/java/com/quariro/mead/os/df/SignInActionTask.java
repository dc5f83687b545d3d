package com.quariro.mead.os.df;

import com.quariro.mead.base.ad.net.request.RequestParams;
import com.quariro.mead.base.ad.offer.url.RequestUrlBuilder;
import com.quariro.mead.base.core.http.HttpFetcher;
import com.quariro.mead.base.core.http.RequestConfig;
import com.quariro.mead.base.lib.app.UiThread;
import com.quariro.mead.base.lib.codec.QueryEncoder;
import com.quariro.mead.base.lib.text.JsonUtils;

/**
 * Sends the sign-in of a wall type, with the session of the latest list.
 */
class SignInActionTask implements Runnable {

	private final SignInInterface listener;
	private final int type;

	SignInActionTask(DiyOfferWallManager manager, SignInInterface listener, int type) {
		this.listener = listener;
		this.type = type;
	}

	@Override
	public void run() {
		UserSession session = DiyOfferWallManager.userSession;
		RequestParams req = new RequestParams();
		if (session != null) {
			req.setSessionId(session.getSessionId());
			req.setSessionKey(session.getKey());
		}
		req.setApiUrl(ApiUrls.getSignInUrl());
		req.setQuery(QueryEncoder.encode("rtype=" + type));
		send(req, listener);
	}

	/**
	 * GETs the sign-in request and calls listener (if any) on the UI thread: answer c = 0 is a
	 * success, another c an error code, no answer a failure.
	 */
	static void send(RequestParams req, final SignInInterface listener) {
		final String response = HttpFetcher.get(DiyOfferWallManager.appContext, RequestUrlBuilder.build(DiyOfferWallManager.appContext, req), new RequestConfig());
		final int code = JsonUtils.getInt(JsonUtils.parse(response), "c", -1);
		if (listener != null) {
			UiThread.getInstance().post(new Runnable() {
				@Override
				public void run() {
					if (response == null) {
						listener.onSignInFailed();
					} else if (code == 0) {
						listener.onSignInSuccess(DiyOfferWallManager.appContext, response);
					} else {
						listener.onSignInFailedWithErrorCode(code);
					}
				}
			});
		}
	}
}
