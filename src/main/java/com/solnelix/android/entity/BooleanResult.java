/*
 * Result subtype whose payload is a single boolean, false until setResults is called.
 */
package com.solnelix.android.entity;

public class BooleanResult extends Result {

	/**
	 * 布尔型json类
	 */
	private boolean results;

	public boolean isResults() {
		return results;
	}

	public void setResults(boolean results) {
		this.results = results;
	}
}
