/*
 * Builds one ad sign-in request when run: it copies the stored session id and key onto a new
 * RequestParams, sets the sign-in URL and an encoded query, then hands the request and listener to
 * SignInActionTask.send.
 */
package com.quariro.mead.os.df;

import com.quariro.mead.base.ad.net.request.RequestParams;
import com.quariro.mead.base.lib.codec.QueryEncoder;

/**
 * Sends the sign-in of one ad, with the session its list came with and whether its task is done.
 */
class SignInTask implements Runnable {

	private final boolean done;
	private final SignInInterface listener;
	private final int wadid;
	private final String sessionId;
	private final String sessionKey;
	private final String adKey;

	SignInTask(DiyOfferWallManager manager, boolean done, SignInInterface listener, int wadid, String sessionId, String sessionKey, String adKey) {
		this.done = done;
		this.listener = listener;
		this.wadid = wadid;
		this.sessionId = sessionId;
		this.sessionKey = sessionKey;
		this.adKey = adKey;
	}

	@Override
	public void run() {
		RequestParams req = new RequestParams();
		req.setSessionId(sessionId);
		req.setSessionKey(sessionKey);
		req.setApiUrl(ApiUrls.getSignInUrl());
		// done is sent as 1 or 0, so wadid 12, adKey "k" and done true give
		// "wadid=12&adk=k&done=1" before encoding.
		req.setQuery(QueryEncoder.encode("wadid=" + wadid + "&adk=" + adKey + "&done=" + (done ? 1 : 0)));
		SignInActionTask.send(req, listener);
	}
}
