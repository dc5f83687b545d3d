/*
 * Result subtype carrying one Group; its toString wraps the Group's own string form and prints
 * null when the group is unset.
 */
package com.solnelix.android.entity;

public class GroupResult extends Result {
	private Group results;

	public Group getResults() {
		return results;
	}

	public void setResults(Group results) {
		this.results = results;
	}

	@Override
	public String toString() {
		return "GroupResult [results=" + results + "]";
	}

}
