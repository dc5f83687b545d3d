/*
 * Download state codes that AppSummaryObject.buildInfoText turns into labels.
 */
package com.quariro.mead.os.df;

public class AdDownloadStatus {

	public static final int NOT_DOWNLOAD = 0;
	public static final int ALERADY_DOWNLOAD = 1;
	public static final int DOWNLOADING = 2;
}
