/*
 * Holds one comment: its author, the note it belongs to, its text and its time, each behind a
 * plain getter and setter.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {

	private String id;

	private User user;

	/**
	 * Note also keeps a list of Comment objects, so a comment and its note can refer to each
	 * other.
	 */
	private Note note;

	private String content;

	private Date time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Note getNote() {
		return note;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

}
