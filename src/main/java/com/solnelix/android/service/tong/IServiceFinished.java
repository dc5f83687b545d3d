package com.solnelix.android.service.tong;

import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;

public interface IServiceFinished<T extends Object> {
	/**
	 * <p>
	 * Called with the parsed response when the request succeeded
	 */
	public void onSuccess(T result);
	/**
	 * <p>
	 * Called when the server answered but the result is not successful
	 */
	public void onNotSuccess(StringResult result);
	/**
	 * <p>
	 * Called on network failure
	 */
	public void onFailed(Result result);
}
