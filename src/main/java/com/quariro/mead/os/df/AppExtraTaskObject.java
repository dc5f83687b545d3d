/*
 * Serializable record of one extra task attached to an ad, holding prompt text, points, a status
 * and a deprecated type. Setters and getExtraFlag are package-private, and the other getters are
 * public. toString renders the text, points and a status label.
 */
package com.quariro.mead.os.df;

import java.io.Serializable;

public class AppExtraTaskObject implements Serializable
{
	protected int extraFlag;	//继续任务（追加任务）
	
	protected String adText;	//追加广告提示语
	protected int points;	//获得积分
	protected int status;	//状态(未开始，进行中，已完成，已过期)
	
	@Deprecated
	protected int type;	//追加任务类型

	int getExtraFlag() {
		return extraFlag;
	}

	@Deprecated
	void setType(int type) {
		this.type = type;
	}

	void setAdText(String adText) {
		this.adText = adText;
	}

	void setPoints(int points) {
		this.points = points;
	}

	void setStatus(int status) {
		this.status = status;
	}

	void setExtraFlag(int extraFlag) {
		this.extraFlag = extraFlag;
	}
	
	public String getAdText() {
		return adText;
	}

	public int getPoints() {
		return points;
	}

	public int getStatus() {
		return status;
	}
	
	@Deprecated
	public int getType() {
		return type;
	}
	
	@Override
	public String toString() {
		String str = "";
		try {
			String status = "";
			// Maps AdExtraTaskStatus codes to labels; any other value leaves the label empty, so
			// status 7 prints a blank status.
			switch (this.status) {
			case AdExtraTaskStatus.NOT_START:
				status = "任务未开始";
				break;
			case AdExtraTaskStatus.IN_PROGRESS:
				status = "任务进行中";
				break;
			case AdExtraTaskStatus.COMPLETE:
				status = "任务已完成";
				break;
			case AdExtraTaskStatus.OUT_OF_DATE:
				status = "任务已过期";
				break;
			default:
				break;
			}

			StringBuilder info = new StringBuilder();
			info.append("\n ---- 追加任务说明 ： ").append(adText);
			info.append("\n ---- 追加任务积分 ： ").append(points);
			info.append("\n ---- 追加任务状态 ： ").append(status);
			str = info.toString();
		}
		catch (Throwable ignored) {
			// Here super is Object, so a failure yields the default class-name-and-hash string.
			str = super.toString();
		}
		
		return str;
	}
	
}
