package com.quariro.mead.base.core.http;

/**
 * The module and action a request belongs to; HttpFetcher sends them as headers.
 */
public class RequestConfig {

	private String module;
	private String action;

	public void setModule(String module) {
		this.module = module;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getModule() {
		return module;
	}

	public String getAction() {
		return action;
	}
}
