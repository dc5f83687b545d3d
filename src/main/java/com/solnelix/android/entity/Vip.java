/*
 * Serializable bean for a VIP record, holding a user id, a type and an outTime Date through plain
 * getters and setters.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Date;

public class Vip implements Serializable {

	private String userId;

	private String type;

	private Date outTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getOutTime() {
		return outTime;
	}

	public void setOutTime(Date outTime) {
		this.outTime = outTime;
	}

}
