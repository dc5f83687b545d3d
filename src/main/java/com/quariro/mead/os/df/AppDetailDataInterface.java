/*
 * Callback for an app-detail load: success delivers an AppDetailObject and a Context, and failure
 * arrives plain or with an error code.
 */
package com.quariro.mead.os.df;

import android.content.Context;

public interface AppDetailDataInterface {
	/**
	 * 获取应用详细信息成功
	 * @param appDetailObject 应用详细信息
	 * */
	public void onLoadAppDetailDataSuccess(Context context, AppDetailObject appDetailObject);
	/**
	 * 获取应用详细信息失败
	 * */
	public void onLoadAppDetailDataFailed();
	public  void  onLoadAppDetailDataFailedWithErrorCode( int errorCode);

}
