package com.quariro.mead.base.ad.offer.task;

public interface TaskStatusListener {

	/**
	 * @param packageHash the hashed package name of the ad app
	 * @param actionType 3 = install task, 13 = open task, 4 = extra task
	 * @param status 1 = done
	 */
	void onActionType_StatusChange(String packageHash, int actionType, int status);
}
