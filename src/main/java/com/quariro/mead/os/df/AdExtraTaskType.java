/*
 * Deprecated extra-task type codes for AppExtraTaskObject's deprecated type field.
 */
package com.quariro.mead.os.df;

@Deprecated
public class AdExtraTaskType
{
	/**
	 * 次日留存
	 */
	@Deprecated
	public static final int SECOND_DAY_TASK = 0x10;	//次日留存(已废弃)
	
	/**
	 * 三日留存
	 */
	@Deprecated
	public static final int THIRD_DAY_TASK = 0x11;	//三日留存(已废弃)
}
