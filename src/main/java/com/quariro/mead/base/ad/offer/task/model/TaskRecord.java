package com.quariro.mead.base.ad.offer.task.model;

/**
 * A timed task: the app it belongs to, how long it runs (ms) and its type (0 = install and open
 * task, 1 = extra task).
 */
public class TaskRecord {

	private String packageHash;
	private String appName;
	private long duration;
	private int taskType;

	public void setPackageHash(String packageHash) {
		this.packageHash = packageHash;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public String getPackageHash() {
		return packageHash;
	}

	public String getAppName() {
		return appName;
	}

	public long getDuration() {
		return duration;
	}

	public int getTaskType() {
		return taskType;
	}
}
