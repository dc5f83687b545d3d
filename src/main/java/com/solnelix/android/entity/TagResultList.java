/*
 * A Result with a list of tag strings; the list starts empty rather than null.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class TagResultList extends Result {

	private List<String> results = new ArrayList<String>(0);

	public List<String> getResults() {
		return results;
	}

	public void setResults(List<String> results) {
		this.results = results;
	}

}
