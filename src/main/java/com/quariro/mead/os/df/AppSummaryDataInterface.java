/*
 * Callback for the ad summary list load: success passes an AppSummaryObjectList and a Context, and
 * failure comes plain or with an error code.
 */
package com.quariro.mead.os.df;

import android.content.Context;

public interface AppSummaryDataInterface {

	/**
	 * 获取应用摘要信息成功
	 * @param appSummaryObjectList 应用摘要信息列表
	 * */
	public void onLoadAppSumDataSuccess(Context context, AppSummaryObjectList appSummaryObjectList);
	/**
	 * 获取应用摘要信息失败
	 * */
	public void onLoadAppSumDataFailed();
	/**
	 * error code
	 */
	public void  onLoadAppSumDataFailedWithErrorCode(int errorCode);
}
