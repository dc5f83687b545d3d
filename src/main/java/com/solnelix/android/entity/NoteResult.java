/*
 * Result subtype carrying a single Note as its results payload.
 */
package com.solnelix.android.entity;

public class NoteResult extends Result {
	private Note results;

	public Note getResults() {
		return results;
	}

	public void setResults(Note results) {
		this.results = results;
	}

}
