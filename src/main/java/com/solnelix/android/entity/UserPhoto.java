/*
 * Pairs an image url with its User and builds processed variants of that url by appending Qiniu
 * imageView2 query parameters.
 */
package com.solnelix.android.entity;

public class UserPhoto {
	/**
	 * 图片地址
	 */
	private String url;

	/**
	 * 用户
	 */
	private User user;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * 图片质量（七牛存储使用）
	 * 
	 * @param quality
	 * @return
	 */
	public String getUrl(int quality) {
		// The mode is fixed at 1: url "a.jpg" with quality 75 gives "a.jpg?imageView2/1/q/75", and
		// a null url gives null.
		if (url != null) {
			return url + "?imageView2/1/q/" + quality;
		}
		return null;
	}

	/**
	 * 图片模式(七牛存储使用)，宽度，高度，质量等
	 * @param mode
	 * @param width
	 * @param height
	 * @param quality
	 * @param format
	 * @param interlace
	 * @return
	 */
	public String getUrl(int mode, int width,int height,int quality,String format , int interlace) {
		if (url != null) {
			// A null format only drops the /format/ segment: mode 1, 200 by 100, quality 80 and
			// interlace 0 give url?imageView2/1/w/200/h/100/q/80/interlace/0.
			if(format != null){
				return url + "?imageView2/" + mode + "/w/" + width + "/h/" + height + "/q/" + quality + "/format/" + format + "/interlace/" + interlace;
			}else{
				return url + "?imageView2/" + mode + "/w/" + width + "/h/" + height + "/q/" + quality + "/interlace/" + interlace;
			}
		}
		return null;
	}

}
