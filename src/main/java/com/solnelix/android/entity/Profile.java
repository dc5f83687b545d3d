/*
 * A pair of key and value strings. The empty constructor leaves both null for the setters to fill.
 */
package com.solnelix.android.entity;

import java.io.Serializable;

public class Profile implements Serializable {

	private String key;

	private String value;

	public Profile() {
	}

	public Profile(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
