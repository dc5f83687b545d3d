package com.solnelix.android.entity;

import java.io.Serializable;

public class Gift implements Serializable {

	// The server sends a small colour index; getColor maps it onto a framework colour resource.
	private static final int[] COLORS = { android.R.color.holo_red_light,
			android.R.color.holo_orange_light, android.R.color.holo_green_light,
			android.R.color.holo_blue_light, android.R.color.holo_purple };

	private String id;

	private String name;

	private int price;

	private String picurl;

	private int color;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	// Returns a colour resource id for getResources().getColor(..), never the raw index.
	public int getColor() {
		if (color >= 0 && color < COLORS.length) {
			return COLORS[color];
		}
		return android.R.color.black;
	}

	public void setColor(int color) {
		this.color = color;
	}

}
