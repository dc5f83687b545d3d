/*
 * A Result with a list of Event objects; the list starts empty rather than null.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class EventResultList extends Result {

	private List<Event> results = new ArrayList<Event>(0);

	public List<Event> getResults() {
		return results;
	}

	public void setResults(List<Event> results) {
		this.results = results;
	}

}
