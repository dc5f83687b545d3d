/*
 * Ad task status codes; buildInfoText labels 1 and 3 but prints 4 as blank.
 */
package com.quariro.mead.os.df;

/**
 * 
 *<br>功能简述:广告任务状态常量
 */
public class AdTaskStatus 
{
	public static final int NOT_COMPLETE = 1;	//任务未完成
	public static final int ALREADY_COMPLETE = 3;	//任务已完成
	/**
	 * <br>带有追加任务
	 */
	public static final int HAS_EXTRA_TASK = 4;
}
