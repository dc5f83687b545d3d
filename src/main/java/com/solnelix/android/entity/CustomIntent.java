/*
 * Pairs an action string with a map of named values. bundle starts as an empty HashMap, and
 * getBundle returns that same map, so callers edit it in place.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CustomIntent implements Serializable {

	private String action;

	private Map<String, Object> bundle = new HashMap<String, Object>();

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Map<String, Object> getBundle() {
		return bundle;
	}

	public void setBundle(Map<String, Object> bundle) {
		this.bundle = bundle;
	}

}
