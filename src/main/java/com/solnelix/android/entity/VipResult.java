/*
 * Result subtype carrying one Vip as its results payload.
 */
package com.solnelix.android.entity;

public class VipResult extends Result {

	private Vip results;

	public Vip getResults() {
		return results;
	}

	public void setResults(Vip results) {
		this.results = results;
	}
}
