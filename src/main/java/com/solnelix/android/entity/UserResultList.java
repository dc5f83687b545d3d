/*
 * Result that carries a list of User, which starts as an empty list rather than null.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class UserResultList extends Result {

	private List<User> results = new ArrayList<User>(0);

	public List<User> getResults() {
		return results;
	}

	public void setResults(List<User> results) {
		this.results = results;
	}

}
