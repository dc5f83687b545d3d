package com.quariro.mead.base.ad.offer.task;

import com.quariro.mead.base.lib.notify.NotifyRegistry;

/**
 * The hub of task status changes: each change goes to every registered listener, on the caller's
 * thread.
 */
public class TaskStatusCenter extends NotifyRegistry<TaskStatusListener> {

	private static TaskStatusCenter instance;

	public static synchronized TaskStatusCenter getInstance() {
		if (instance == null) {
			instance = new TaskStatusCenter();
		}
		return instance;
	}

	public void notifyStatus(String packageHash, int actionType, int status) {
		for (TaskStatusListener listener : getNotifyList()) {
			listener.onActionType_StatusChange(packageHash, actionType, status);
		}
	}
}
