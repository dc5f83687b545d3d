/*
 * A Result carrying a list of chats; results starts empty, so it is non-null unless it is set to
 * null.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class ChatResultList extends Result {

	private List<Chat> results = new ArrayList<Chat>(0);

	public List<Chat> getResults() {
		return results;
	}

	public void setResults(List<Chat> results) {
		this.results = results;
	}

}
