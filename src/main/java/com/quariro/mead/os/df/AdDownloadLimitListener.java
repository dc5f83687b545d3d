/*
 * Callback raised when the ad download maximum limit is reached.
 */
package com.quariro.mead.os.df;

public interface AdDownloadLimitListener {

	void onReachAdDownloadMaxLimit();
}
