/*
 * A Result whose results string stays null until it is set.
 */
package com.solnelix.android.entity;

public class StringResult extends Result {

	private String results;

	public String getResults() {
		return results;
	}

	public void setResults(String results) {
		this.results = results;
	}

}
