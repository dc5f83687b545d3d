/*
 * Extends the ad summary with detail fields such as screenshots, description, category, author and
 * version name. Their setters are package-private and their getters public, so only code in this
 * package fills them. The copy constructor builds a detail from an existing summary, and toString
 * appends the detail fields to the text made by the inherited buildInfoText.
 */
package com.quariro.mead.os.df;

public class AppDetailObject extends AppSummaryObject {

	private String[] screenShotUrls;// 截图地址集数据，元素为截图地址
	private String description;
	private String appCategory;
	private String author;
	private String updateDate;
	private String versionName;
	
	public AppDetailObject()
	{
	}
	
	/**
	 * Copies the summary fields one by one; the extra task list is shared by reference.
	 */
	AppDetailObject(AppSummaryObject appSumObj)
	{
		// 从摘要信息对象中构造广告详情信息对象
		this.setActionType(appSumObj.getActionType());
		this.setAdId(appSumObj.getAdId());
		this.setAdKey(appSumObj.getAdKey());
		this.setAdTag(appSumObj.getAdTag());
		this.setAdSlogan(appSumObj.getAdSlogan());
		this.setErrorFlag(appSumObj.getErrorFlag());
		this.setTaskDurationMillis(appSumObj.getTaskDurationMillis());
		this.setExtraTaskList(appSumObj.getExtraTaskList());
		this.setExpFlag(appSumObj.getExpFlag());
		this.setSessionKey(appSumObj.getSessionKey());
		this.setRewardFlag(appSumObj.getRewardFlag());
		this.setTaskId(appSumObj.getTaskId());
		this.setPoints(appSumObj.getPoints());
		this.setPointsUnit(appSumObj.getPointsUnit());
		this.setSessionId(appSumObj.getSessionId());
		// setTaskSteps calls replace, so a summary whose task steps are null makes this
		// constructor throw a NullPointerException.
		this.setTaskSteps(appSumObj.getTaskSteps());
		this.setTaskAlert(appSumObj.getTaskAlert());
		this.setTaskOpen(appSumObj.getTaskOpen());
		this.setVersionCode(appSumObj.getVersionCode());
		this.setAdLinkUrl(appSumObj.getAdLinkUrl());
		this.setGoogleAdDownloadUrl(appSumObj.getGoogleAdDownloadUrl());
		this.setAuthorName(appSumObj.getAuthorName());
		this.setAppName(appSumObj.getAppName());
		this.setPackageName(appSumObj.getPackageName());
		this.setMd5Code(appSumObj.getMd5Code());
		this.setIconUrl(appSumObj.getIconUrl());
		this.setAppSize(appSumObj.getAppSize());
	}
	
	void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	void setScreenShotUrls(String[] screenShotUrls) {
		this.screenShotUrls = screenShotUrls;
	}

	void setDescription(String description) {
		// A null description throws NullPointerException from replace; for example "a<br>b" is
		// stored as "a", a newline, then "b".
		this.description = description.replace("<br>", "\n");
	}

	void setAppCategory(String appCategory) {
		this.appCategory = appCategory;
	}

	void setAuthor(String author) {
		this.author = author;
	}

	void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	// ---------------------------------------------------------------------------------
	// 以下是Get方法
	// ---------------------------------------------------------------------------------
	
	public String getAppCategory() {
		return appCategory;
	}

	public String getAuthor() {
		return author;
	}

	public String getDescription() {
		return description;
	}

	public String[] getScreenShotUrls() {
		return screenShotUrls;
	}

	public String getVersionName() {
		return versionName;
	}
	
	/**
	 * Synchronized on this, the same lock buildInfoText takes, which works because Java monitors
	 * are re-entrant.
	 */
	@Override
	public synchronized String toString() {
		String str = "";
		try {
			StringBuilder sb = new StringBuilder(512);
			// Each screenshot URL goes on its own indented line; a null array leaves this section
			// empty.
			for (int i = 0; screenShotUrls != null && i < screenShotUrls.length; i++) {
				String item = "\n      " + screenShotUrls[i];
				sb.append(item);
			}
			
			// buildInfoText supplies the header and all summary fields, and the detail fields
			// follow them.
			StringBuilder info = buildInfoText("广告详细信息：");
			info.append("\n * 版本名 = ").append(versionName);
			info.append("\n * 应用截图地址 = ").append(sb.toString());
			info.append("\n * 应用描述 =\n    ").append(description);
			info.append("\n * 应用类型 = ").append(appCategory);
			info.append("\n * 作者 = ").append(author);
			str = info.toString();
		}
		catch (Throwable ignored) {
			// Here super is AppSummaryObject, so a failure falls back to the plain summary text
			// without the detail fields.
			str = super.toString();
		}
		
		return str;
	}
	
}
