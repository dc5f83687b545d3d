/*
 * Serializable summary of one offer-wall ad, holding identifiers, app metadata, points, task
 * texts, flags and an optional extra task list. Setters and several getters are package-private,
 * so only this package fills the object, while the public getters form the read API. Download and
 * task status are not stored; getAdDownloadStatus and getAdTaskStatus look them up by adId through
 * DiyOfferWallManager on each call. buildInfoText turns all of this into labelled multi-line text,
 * which toString and the detail subclass build on.
 */
package com.quariro.mead.os.df;

import com.quariro.mead.core.util.text.StringUtil;

import java.io.Serializable;

public class AppSummaryObject implements Serializable {

	/**
	 * 任务提醒文字
	 */
	protected String taskAlert;
	
	/**
	 * 版本代码
	 */
	protected int versionCode;
	
	/**
	 * 任务打开提示文字
	 */
	protected String taskOpen;
	
	/**
	 * 点击任务指定跳转URL
	 */
	protected String adLinkUrl;
	/**
	 * 作者姓名
	 */
	protected String authorName;
	/**
	 * 任务id
	 * */
	protected int taskId;
	/**
	* 应用广告id
	* */
	protected int adId;
	/**
	 * 广告对应的追加任务列表
	 * */
	protected AppExtraTaskObjectList extraTaskList;
	/**
	 * 广告key
	 * */
	protected String adKey;
	/**
	 * 广告标语
	 * */
	protected String adSlogan;
	/**
	 * 是否出错标志
	 * */
	protected int errorFlag;
	/**
	 * 广告完成任务类型(见 {@link AdType})
	 * */
	protected int actionType;
	/**
	 * 广告整包大小
	 */
	protected String appSize;
	
	/**
	 * 任务时长（毫秒）
	 * */
	protected int taskDurationMillis;	

	/**
	 * exp标志
	 * */
	protected int expFlag;
	/**
	 * 积分单位
	 * */
	protected String pointsUnit;
	/**
	 * 是否奖励标志
	 * */
	protected int rewardFlag;
	/**
	 * 应用积分
	 * */
	protected int points;
	/**
	 * 任务步骤
	 * */
	protected String taskSteps;
	/**
	 * 会话id
	 * */
	protected String sessionId;
	/**
	 * 应用包名
	 * */
	protected String packageName;
	/**
	 * 应用名称
	 * */
	protected String appName;
	/**
	 * 会话key
	 * */
	protected String sessionKey;
	
	/**
	 * google play地址
	 * */
	protected String googleAdDownloadUrl;
	
	/**
	 * 应用图片地址
	 * */
	protected String iconUrl;
	
	/**
	 * 广告标签
	 * */
	protected int adTag;
	
	/**
	 * 应用md5
	 * */
	protected String md5Code;
	
	
	/**
	 * The package-private accessors below are the ones AppDetailObject's copy constructor reads
	 * through; outside this package only the public getters further down are reachable.
	 */
	int getTaskId() {
		return taskId;
	}
	void setAdId(int adId) {
		this.adId = adId;
	}
	void setExtraTaskList(AppExtraTaskObjectList extraTaskList) {
		this.extraTaskList = extraTaskList;
	}
	String getAdKey() {
		return adKey;
	}
	void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	String getAdLinkUrl() {
		return adLinkUrl;
	}
	void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	String getAuthorName() {
		return authorName;
	}
	void setPoints(int points) {
		this.points = points;
	}
	String getTaskAlert() {
		return taskAlert;
	}
	void setTaskDurationMillis(int taskDurationMillis) {
		this.taskDurationMillis = taskDurationMillis;
	}
	String getTaskOpen() {
		return taskOpen;
	}
	void setActionType(int actionType) {
		this.actionType = actionType;
	}
	void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	int getTaskDurationMillis() {
		return taskDurationMillis;
	}
	void setRewardFlag(int rewardFlag) {
		this.rewardFlag = rewardFlag;
	}
	void setAdKey(String adKey) {
		this.adKey = adKey;
	}
	int getRewardFlag() {
		return rewardFlag;
	}
	void setErrorFlag(int errorFlag) {
		this.errorFlag = errorFlag;
	}
	void setAppName(String appName) {
		this.appName = appName;
	}
	int getErrorFlag() {
		return errorFlag;
	}
	void setExpFlag(int expFlag) {
		this.expFlag = expFlag;
	}
	void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	int getExpFlag() {
		return expFlag;
	}
	void setAdTag(int adTag) {
		this.adTag = adTag;
	}
	void setAdSlogan(String adSlogan) {
		this.adSlogan = adSlogan;
	}
	String getSessionKey() {
		return sessionKey;
	}
	void setAppSize(String appSize) {
		this.appSize = appSize;
	}
	String getSessionId() {
		return sessionId;
	}
	void setAdLinkUrl(String adLinkUrl) {
		this.adLinkUrl = adLinkUrl;
	}	
	int getAdTag() {
		return adTag;
	}
	void setGoogleAdDownloadUrl(String googleAdDownloadUrl) {
		this.googleAdDownloadUrl = googleAdDownloadUrl;
	}	
	void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	void setTaskSteps(String taskSteps) {
		// Throws NullPointerException for null steps; "Install<br>Open" becomes two lines, and
		// text already converted passes through unchanged.
		this.taskSteps = taskSteps.replace("<br>", "\n");
	}
	void setTaskAlert(String taskAlert) {
		this.taskAlert = taskAlert;
	}
	void setTaskOpen(String taskOpen) {
		this.taskOpen = taskOpen;
	}
	void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	void setPointsUnit(String pointsUnit) {
		this.pointsUnit = pointsUnit;
	}
	void setMd5Code(String md5Code) {
		this.md5Code = md5Code;
	}
	String getMd5Code() {
		return md5Code;
	}
	
	
//=====================================================================================
//	以下是Get方法
//=====================================================================================
	
	/**
	 * 获取广告完成类型
	 * @return 广告完成类型
	 */
	public int getActionType() {
		return this.actionType;
	}

	/**
	 * 获取广告下载状态
	 * @return 广告下载状态
	 */
	public int getAdDownloadStatus() {
		// Not a stored field: each call asks DiyOfferWallManager for this adId's current download
		// state, so two calls can return different values.
		return DiyOfferWallManager.getDownloadState(this.adId);
	}
	
	/**
	 * 获取广告id
	 * @return 广告id
	 */
	public int getAdId()
	{
		return this.adId;
	}
	
	/**
	 * 获取广告标语
	 * @return 广告标语
	 */
	public String getAdSlogan() {
		return this.adSlogan;
	}
	
	/**
	 * 获取广告完成状态
	 * @return 广告完成状态
	 */
	public int getAdTaskStatus() {
		// Also read live by adId on every call instead of from a field.
		return DiyOfferWallManager.getAdStatus(this.adId);
	}
	
	/**
	 * 获取应用名称
	 * @return
	 */
	public String getAppName()
	{
		return this.appName;
	}
	
	public String getAppSize()
	{
		return this.appSize;
	}
	
	/**
	 * 获取追加任务列表
	 * @return 追加任务列表
	 */
	public AppExtraTaskObjectList getExtraTaskList()
	{
		// Returns the stored reference, which is null if no list was set; adding to the returned
		// list changes what this object holds.
		return this.extraTaskList;
	}
	
	public String getGoogleAdDownloadUrl() {
		return googleAdDownloadUrl;
	}
	
	/**
	 * 获取应用图标地址
	 * @return
	 */
	public String getIconUrl()
	{
		return this.iconUrl;
	}
	
	/**
	 * 获取包名
	 * @return
	 */
	public String getPackageName() {
		return this.packageName;
	}
	
	/**
	 * 获取应用积分
	 */
	public int getPoints()
	{
		return this.points;
	}
	
	public String getPointsUnit() {
		return this.pointsUnit;
	}
	
	/**
	 * 获取任务步骤
	 * @return
	 */
	public String getTaskSteps()
	{
		return this.taskSteps;
	}
	
	public int getVersionCode()
	{
		return this.versionCode;
	}
	
	/**
	 * Synchronized on this, like buildInfoText, which it enters re-entrantly.
	 */
	@Override
	public synchronized String toString() {
		String str = "";
		try {
			StringBuilder info = buildInfoText("广告摘要信息：");
			str = info.toString();
		}
		catch (Throwable ignored) {
			// buildInfoText catches its own errors, so this fallback to Object's identity string
			// covers only failures outside it.
			str = super.toString();
		}
		
		return str;
	}
	
	
	/**
	 * Builds the labelled text shared by toString here and in AppDetailObject. On any exception it
	 * stops and returns what was appended so far, so a failure can cut the text short.
	 */
	protected synchronized StringBuilder buildInfoText(String header) {
		StringBuilder info = new StringBuilder();
		try {
			String taskStatus = "";
			// Codes without a label here, such as AdTaskStatus.HAS_EXTRA_TASK (4), print as an
			// empty string.
			switch (getAdTaskStatus()) {
			case AdTaskStatus.NOT_COMPLETE:
				taskStatus = "未完成";
				break;
			case AdTaskStatus.ALREADY_COMPLETE:
				taskStatus = "已完成";
				break;
			default:
				break;
			}
			
			String type = "";
			switch (actionType) {
			case AdType.EXPERIENCE:
				type = "体验类型";
				break;
			case AdType.REGISTER:
				type = "注册类型";
				break;
			default:
				break;
			}
			
			String downloadStatus = "";
			// This switch has no default, so an unmatched download state leaves the label empty.
			switch(getAdDownloadStatus()) {
			case AdDownloadStatus.NOT_DOWNLOAD:
				downloadStatus = "未下载";
				break;
			case AdDownloadStatus.ALERADY_DOWNLOAD:
				downloadStatus = "下载完成";
				break;
			case AdDownloadStatus.DOWNLOADING:
				downloadStatus = "下载中";
				break;
			}
			
			String tag = "";
			// adTag values 0 to 5 map to fixed labels, so 3 prints the "recommended" label; any
			// other value prints empty.
			switch (adTag) {
			case 0:
				tag = "无（默认）";
				break;
			case 1:
				tag = "新品";
				break;
			case 2:
				tag = "火爆";
				break;
			case 3:
				tag = "推荐";
				break;
			case 4:	
				tag = "限时";
				break;
			case 5:
				tag = "新服";
				break;
			}
			
			info.append(header);
			info.append("\n * 应用广告id = ").append(adId);
			info.append("\n * 应用名称 = ").append(appName);
			info.append("\n * 包名  = ").append(packageName);
			info.append("\n * 版本号 = ").append(versionCode);
			info.append("\n * 应用图标地址 = ").append(iconUrl);
			info.append("\n * 广告标语 = ").append(adSlogan);
			info.append("\n * 应用大小 = ").append(appSize);
			info.append("\n * 应用积分 = ").append(points);
			info.append("\n * 积分单位 = ").append(pointsUnit);
			info.append("\n * 广告类型 = ").append(type);
			info.append("\n * 广告完成状态 = ").append(taskStatus);
			info.append("\n * 广告下载状态 = ").append(downloadStatus);
			info.append("\n * 任务步骤流程指引 = ").append(taskSteps);
			info.append("\n * 广告标签 = ").append(tag);
			// When StringUtil.isEmpty reports the URL empty, the literal text null is printed in
			// its place.
			info.append("\n * googleplay跳转url = ").append(StringUtil.isEmpty(googleAdDownloadUrl) ? "null" : googleAdDownloadUrl);
			// AppExtraTaskObjectList.toString also prints null for an empty list, so a missing
			// list and an empty list look the same.
			info.append("\n * 追加任务列表 =\n").append(null == extraTaskList ? "null" : extraTaskList.toString());
		}
		catch (Throwable t) {
		}
		
		return info;
	}
	
}
