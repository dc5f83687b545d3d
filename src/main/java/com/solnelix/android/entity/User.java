/*
 * Holds one user's account and profile fields, plus helpers that turn headImg into a UserPhoto
 * URL, scale a price by vip level and colour a TextView by gender. Config keeps the current user
 * as this object in JSON, and its getUser returns a new User with every field null or 0 when none
 * is stored.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Date;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class User implements Serializable {

	private String id;

	private String username;

	/**
	 * The password is part of the object, so it is written into that stored JSON along with the
	 * other fields.
	 */
	private String password;

	private String nickname;

	private String email;

	private String headImg;

	private String gender;

	private String type;

	private String city;

	private String tag;

	private String msg;

	private String lang;

	private String lat;

	private String language;

	private String deviceid;

	private String openid;

	private String extra;

	private String photo;

	/**
	 * point is an int, so a missing value reads 0.
	 */
	private int point;

	private String status;

	/**
	 * getRealPrice reads this field: "0" and "2" lower the price, and any other value or null
	 * leaves it unchanged.
	 */
	private String vip;

	private String qq;

	private String tel;

	/**
	 * loginTime and lastMsgTime are returned as the stored Date objects, so changing a returned
	 * value changes this user.
	 */
	private Date loginTime;

	private String lastMsg;

	private Date lastMsgTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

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

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	/** A null or "0" latitude or longitude means no location. */
	public boolean hasLocation() {
		// Uses plain string equality, and both fields must pass. For example, lat "0.0" with lang
		// "12.5" counts as a location, while lat "0" does not.
		return lang != null && !lang.equals("0") && lat != null && !lat.equals("0");
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public Date getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(Date lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	// Qiniu imageView2 URL, built by UserPhoto.getUrl
	public String getHeadImg(int mode, int width, int height, int quality, String format, int interlace) {
		// A new UserPhoto is made on each call with headImg as its URL, so nothing is cached.
		UserPhoto photo = new UserPhoto();
		photo.setUrl(headImg);
		return photo.getUrl(mode, width, height, quality, format, interlace);
	}

	// VIP ("0") pays 7/10 of the price, SVIP ("2") 5/10.
	public int getRealPrice(int price) {
		// Multiplies before dividing, and int division rounds down. Price 15 gives 105/10 = 10 for
		// "0" and 75/10 = 7 for "2"; price 1 gives 0 for both.
		if ("0".equals(vip)) {
			return price * 7 / 10;
		} else if ("2".equals(vip)) {
			return price * 5 / 10;
		}
		return price;
	}

	// "0" male, "1" female, anything else neutral.
	public void setTypeColor(TextView textView, Context context) {
		// equals is called on the literal, so a null gender does not throw and falls through to
		// gray.
		if ("0".equals(gender)) {
			textView.setTextColor(Color.BLUE);
		} else if ("1".equals(gender)) {
			textView.setTextColor(Color.MAGENTA);
		} else {
			textView.setTextColor(Color.GRAY);
		}
	}

}
