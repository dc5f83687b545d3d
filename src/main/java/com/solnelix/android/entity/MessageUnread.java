/*
 * Holds an unread count for one id and nickname; count is a long that reads 0 until set, and
 * nothing stops it from going negative.
 */
package com.solnelix.android.entity;

import java.io.Serializable;

public class MessageUnread implements Serializable {

	private String id;

	private String nickname;

	private long count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

}
