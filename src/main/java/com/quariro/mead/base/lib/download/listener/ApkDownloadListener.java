package com.quariro.mead.base.lib.download.listener;

import com.quariro.mead.base.lib.download.task.DownloadTask;

/**
 * Events of APK downloads and of the installs that follow.
 */
public interface ApkDownloadListener {

	void onApkDownloadBeforeStart_FileLock(DownloadTask task);

	void onApkDownloadStart(DownloadTask task);

	void onApkDownloadProgressUpdate(DownloadTask task, long curBytes, long totalBytes, int percent, long speed);

	void onApkDownloadSuccess(DownloadTask task);

	void onApkDownloadFailed(DownloadTask task);

	void onApkDownloadStop(DownloadTask task);

	/**
	 * @param keyHash the hashCode of the key of the task that downloaded the installed package
	 */
	void onApkInstallSuccess(int keyHash);
}
