/*
 * Plain holder for one ad app's stored values: package hash, app name, ad id, action type,
 * installDone and openDone. Each field has a getter and a setter, and nothing validates or
 * converts the values, so callers decide what the numbers mean.
 */
package com.quariro.mead.base.ad.offer.task.model;

/**
 * The stored record of one ad app, keyed by its package hash.
 */
public class AppRecord {

	/**
	 * Each field starts at its Java default (null or 0) until its setter is called.
	 */
	private String packageHash;
	private String appName;
	private int adId;
	private int actionType;
	private int installDone;
	private int openDone;

	public void setPackageHash(String packageHash) {
		this.packageHash = packageHash;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setInstallDone(int installDone) {
		this.installDone = installDone;
	}

	public void setOpenDone(int openDone) {
		this.openDone = openDone;
	}

	public String getPackageHash() {
		return packageHash;
	}

	public String getAppName() {
		return appName;
	}

	public int getAdId() {
		return adId;
	}

	public int getActionType() {
		return actionType;
	}

	public int getInstallDone() {
		return installDone;
	}

	public int getOpenDone() {
		return openDone;
	}
}
