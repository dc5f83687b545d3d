/*
 * Result subtype carrying a single Pointrecord as its results payload, null until set.
 */
package com.solnelix.android.entity;

public class PointrecordResult extends Result {

	/**
	 * 签到
	 */
	private Pointrecord results;

	public Pointrecord getResults() {
		return results;
	}

	public void setResults(Pointrecord results) {
		this.results = results;
	}
}
