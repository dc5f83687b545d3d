/*
 * Serializable holder of two plain int counters, the room's online count and its waiting count,
 * each 0 until its setter runs.
 */
package com.solnelix.android.entity;

import java.io.Serializable;

public class TalkCount implements Serializable {
	
	/**
	 * 当前对话室在线人数
	 */
	private int onlineUser;
	
	/**
	 * 等候人数
	 */
	private int waitUser;
	
	public int getOnlineUser() {
		return onlineUser;
	}
	
	public void setOnlineUser(int onlineUser) {
		this.onlineUser = onlineUser;
	}
	
	public int getWaitUser() {
		return waitUser;
	}
	
	public void setWaitUser(int waitUser) {
		this.waitUser = waitUser;
	}
	
}
