/*
 * Result subtype holding a Pointrecord list that starts empty, so getResults returns null only if
 * setResults was given null.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class PointrecordResultList extends Result {
	private List<Pointrecord> results = new ArrayList<Pointrecord>(0);

	public List<Pointrecord> getResults() {
		return results;
	}

	public void setResults(List<Pointrecord> results) {
		this.results = results;
	}

}
