/*
 * Holds two ids, aid and bid, and two User objects, auser and buser, each set separately; nothing
 * ties an id to its User.
 */
package com.solnelix.android.entity;

import java.io.Serializable;

public class Group implements Serializable {

	private String aid;

	private String bid;

	private User auser;

	private User buser;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public User getAuser() {
		return auser;
	}

	public void setAuser(User auser) {
		this.auser = auser;
	}

	public User getBuser() {
		return buser;
	}

	public void setBuser(User buser) {
		this.buser = buser;
	}

	@Override
	public String toString() {
		// Prints only the two ids, not the users.
		return "Group [aid=" + aid + ", bid=" + bid + "]";
	}

}
