/*
 * Result subtype carrying a list of Gift objects, null until setResults is called.
 */
package com.solnelix.android.entity;

import java.util.List;

public class GiftResultList extends Result {
	private List<Gift> results;

	public List<Gift> getResults() {
		return results;
	}

	public void setResults(List<Gift> results) {
		this.results = results;
	}
}
