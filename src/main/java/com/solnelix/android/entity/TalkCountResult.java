/*
 * Result subtype carrying one TalkCount as its results payload.
 */
package com.solnelix.android.entity;

public class TalkCountResult extends Result {
	private TalkCount results;

	public TalkCount getResults() {
		return results;
	}

	public void setResults(TalkCount results) {
		this.results = results;
	}
}
