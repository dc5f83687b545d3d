/*
 * Result subtype carrying a list of Comment objects; the list starts empty, not null, until
 * setResults replaces it.
 */
package com.solnelix.android.entity;

import java.util.LinkedList;

public class CommentResultList extends Result {

	private LinkedList<Comment> results = new LinkedList<Comment>();

	public LinkedList<Comment> getResults() {
		return results;
	}

	public void setResults(LinkedList<Comment> results) {
		this.results = results;
	}

}
