/*
 * Result subtype holding a MessageUnread list that starts empty, so getResults returns an empty
 * list rather than null until setResults replaces it.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class MessageUnreadResultList extends Result {

	private List<MessageUnread> results = new ArrayList<MessageUnread>(0);

	public List<MessageUnread> getResults() {
		return results;
	}

	public void setResults(List<MessageUnread> results) {
		this.results = results;
	}

}
