/*
 * Holds one note: its author, text, picture address, tag, type, time, like, reply and click
 * counts, a like flag, two more flags and a linked list of comments. The getPicture overloads wrap
 * the picture address in a new UserPhoto and return the URL that it builds.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

public class Note implements Serializable {

	private String id;

	private User user;

	private String content;

	private String picture;

	private String tag;

	private String type;

	private Date time;

	/**
	 * The counts are plain ints set from outside; nothing in this class changes likeNum when like
	 * changes.
	 */
	private int likeNum;

	private int replyNum;

	private int clickNum;

	/**
	 * like, hasReqeustLike and commentExpand are plain booleans, so they read false until set.
	 */
	private boolean like;

	private boolean hasReqeustLike;

	private boolean commentExpand;

	/**
	 * Starts as an empty LinkedList, and getCommentsTemp returns this same list, so callers add or
	 * remove comments in place. setCommentsTemp can swap in another list or null.
	 */
	private LinkedList<Comment> commentsTemp = new LinkedList<Comment>();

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public int getClickNum() {
		return clickNum;
	}

	public void setClickNum(int clickNum) {
		this.clickNum = clickNum;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public boolean isHasReqeustLike() {
		return hasReqeustLike;
	}

	public void setHasReqeustLike(boolean hasReqeustLike) {
		this.hasReqeustLike = hasReqeustLike;
	}

	public boolean isCommentExpand() {
		return commentExpand;
	}

	public void setCommentExpand(boolean commentExpand) {
		this.commentExpand = commentExpand;
	}

	public LinkedList<Comment> getCommentsTemp() {
		return commentsTemp;
	}

	public void setCommentsTemp(LinkedList<Comment> commentsTemp) {
		this.commentsTemp = commentsTemp;
	}

	// Qiniu imageView2 URL in mode 1, built by UserPhoto.getUrl
	public String getPicture(int quality) {
		// A new UserPhoto is made on each call, and a null picture is passed on to setUrl as it
		// is.
		UserPhoto photo = new UserPhoto();
		photo.setUrl(picture);
		return photo.getUrl(quality);
	}

	// Qiniu imageView2 URL, built by UserPhoto.getUrl
	public String getPicture(int mode, int width, int height, int quality, String format, int interlace) {
		UserPhoto photo = new UserPhoto();
		photo.setUrl(picture);
		return photo.getUrl(mode, width, height, quality, format, interlace);
	}

}
