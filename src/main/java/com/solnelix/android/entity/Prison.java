/*
 * Holds an id, a userId and two dates, time and outTime, with plain accessors. Nothing checks that
 * either date is set or that outTime comes after time.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Date;

public class Prison implements Serializable {

	private String id;

	private String userId;

	private Date time;

	private Date outTime;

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

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Date getOutTime() {
		return outTime;
	}

	public void setOutTime(Date outTime) {
		this.outTime = outTime;
	}

}
