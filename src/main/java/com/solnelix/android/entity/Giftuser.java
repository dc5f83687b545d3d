/*
 * Records one gift between two users, userByAid and userByBid, together with the Gift itself, a
 * content text and a time. The gift's price and colour come from the nested Gift.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Date;

public class Giftuser implements Serializable {

	private String id;

	private User userByAid;

	private User userByBid;

	/**
	 * Gift.getColor turns the gift's colour index into a resource id and falls back to black for
	 * any index outside 0 to 4.
	 */
	private Gift gift;

	private String content;

	private Date time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getUserByAid() {
		return userByAid;
	}

	public void setUserByAid(User userByAid) {
		this.userByAid = userByAid;
	}

	public User getUserByBid() {
		return userByBid;
	}

	public void setUserByBid(User userByBid) {
		this.userByBid = userByBid;
	}

	public Gift getGift() {
		return gift;
	}

	public void setGift(Gift gift) {
		this.gift = gift;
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
