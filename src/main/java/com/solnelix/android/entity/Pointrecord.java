/*
 * Holds one points entry: an id, an int point amount, an Integer type, a pointType string, a
 * content text and a time, each with plain accessors.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Date;

public class Pointrecord implements Serializable {

	private String id;

	private int point;

	/**
	 * type is an Integer and may be null, while point reads 0 until set. Unboxing a null type
	 * throws.
	 */
	private Integer type;

	private String pointType;

	private String content;

	private Date time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getPointType() {
		return pointType;
	}

	public void setPointType(String pointType) {
		this.pointType = pointType;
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
