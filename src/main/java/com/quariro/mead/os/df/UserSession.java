package com.quariro.mead.os.df;

/**
 * The user session of the latest ad list ("rsd" and "e"), sent with the requests that follow.
 */
class UserSession {

	private String sessionId;
	private String key;

	UserSession(String sessionId, String key) {
		this.sessionId = sessionId;
		this.key = key;
	}

	String getSessionId() {
		return sessionId;
	}

	String getKey() {
		return key;
	}

	void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	void setKey(String key) {
		this.key = key;
	}
}
