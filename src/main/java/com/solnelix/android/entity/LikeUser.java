/*
 * Holds an id, a userId, a nickname, a head image address and a readed flag, each with plain
 * accessors.
 */
package com.solnelix.android.entity;

import java.io.Serializable;

public class LikeUser implements Serializable {

	private String id;

	private String userId;

	private String nickname;

	private String headImg;

	/**
	 * readed is a Boolean, so it can be null as well as true or false, and unboxing a null into a
	 * boolean throws.
	 */
	private Boolean readed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public Boolean getReaded() {
		return readed;
	}

	public void setReaded(Boolean readed) {
		this.readed = readed;
	}

	// Qiniu imageView2 URL, built by UserPhoto.getUrl
	public String getHeadImg(int mode, int width, int height, int quality, String format, int interlace) {
		// Builds a new UserPhoto on each call with headImg as its URL, so nothing is kept between
		// calls.
		UserPhoto photo = new UserPhoto();
		photo.setUrl(headImg);
		return photo.getUrl(mode, width, height, quality, format, interlace);
	}

}
