/*
 * Result whose results field holds a single User.
 */
package com.solnelix.android.entity;

public class UserResult extends Result {

	private User results;

	public User getResults() {
		return results;
	}

	public void setResults(User results) {
		this.results = results;
	}

}
