package com.quariro.mead.base.ad.net.request;

/**
 * What a request to the ad server is made of: the endpoint, the user session and the encoded
 * query.
 */
public class RequestParams {

	private String apiUrl;
	private String sessionId;
	private String sessionKey;
	private String query;

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getQuery() {
		return query;
	}
}
