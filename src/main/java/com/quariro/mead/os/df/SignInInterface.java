package com.quariro.mead.os.df;

import android.content.Context;

/**
 * Callbacks of a sign-in, on the UI thread.
 */
public interface SignInInterface {

	/**
	 * @param response the server's answer
	 */
	void onSignInSuccess(Context context, String response);

	/**
	 * The server could not be reached.
	 */
	void onSignInFailed();

	void onSignInFailedWithErrorCode(int errorCode);
}
