/*
 * Result subtype carrying one Version as its results payload.
 */
package com.solnelix.android.entity;

public class VersionResult extends Result {
	private Version results;

	public Version getResults() {
		return results;
	}

	public void setResults(Version results) {
		this.results = results;
	}
}
