package com.quariro.mead.os.df;

/**
 * Extra-task states stored in AppExtraTaskObject.status. Its toString maps 0 to 3 to text.
 */
public class AdExtraTaskStatus
{
	/**
	 * 任务未开始
	 */
	public static final int NOT_START = 0;	//任务未开始
	
	/**
	 * 任务进行中
	 */
	public static final int IN_PROGRESS = 1;	//任务进行中
	
	/**
	 * 任务已完成
	 */
	public static final int COMPLETE = 2;	//任务已完成
	
	/**
	 * 任务已过期
	 */
	public static final int OUT_OF_DATE = 3;	//任务已过期
}
