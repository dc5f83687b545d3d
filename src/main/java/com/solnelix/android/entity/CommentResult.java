/*
 * Result subtype carrying a single Comment as its results payload.
 */
package com.solnelix.android.entity;

public class CommentResult extends Result {
	private Comment results;

	public Comment getResults() {
		return results;
	}

	public void setResults(Comment results) {
		this.results = results;
	}

}
