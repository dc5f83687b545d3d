/*
 * Holds the criteria for filtering users: gender, type, city, language and tag. All are strings
 * that stay null until set, and nothing checks their values.
 */
package com.solnelix.android.entity;

import java.io.Serializable;

public class FilterUser implements Serializable {

	private String gender;

	private String type;

	private String city;

	private String language;

	private String tag;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
