/*
 * A Result with a list of notes; the list starts empty rather than null.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class NoteResultList extends Result {

	private List<Note> results = new ArrayList<Note>(0);

	public List<Note> getResults() {
		return results;
	}

	public void setResults(List<Note> results) {
		this.results = results;
	}

}
