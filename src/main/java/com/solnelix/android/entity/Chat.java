/*
 * Holds one chat message between the two users userByUserOneId and userByUserTwoId, with its
 * content, contentType and chatType strings, language, status and time. Every field is set and
 * read through plain accessors with no checks.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Date;

public class Chat implements Serializable {

	private String id;

	private User userByUserOneId;

	private User userByUserTwoId;

	/**
	 * For a location chat this is the "lat,lng" text that APIs.getStaticMapUrl puts into a map
	 * URL.
	 */
	private String content;

	private String contentType;

	private String chatType;

	private String language;

	private String status;

	/**
	 * The getter hands out the stored Date itself, and Date is mutable, so changing the returned
	 * value changes this chat.
	 */
	private Date time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getUserByUserOneId() {
		return userByUserOneId;
	}

	public void setUserByUserOneId(User userByUserOneId) {
		this.userByUserOneId = userByUserOneId;
	}

	public User getUserByUserTwoId() {
		return userByUserTwoId;
	}

	public void setUserByUserTwoId(User userByUserTwoId) {
		this.userByUserTwoId = userByUserTwoId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

}
