/*
 * Result subtype holding a LikeUser list that starts empty, so getResults returns an empty list,
 * not null, before setResults.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class LikeUserResultList extends Result {

	private List<LikeUser> results = new ArrayList<LikeUser>(0);

	public List<LikeUser> getResults() {
		return results;
	}

	public void setResults(List<LikeUser> results) {
		this.results = results;
	}

}
