package com.quariro.mead.base.lib.download.task;

import java.io.File;

/**
 * One download: its key (the hashed package name), the URL, the expected MD5 ("" or null: not
 * checked) and the target file.
 */
public class DownloadTask {

	private final String key;
	private final String url;
	private final String md5;
	private final File file;

	public DownloadTask(String key, String url, String md5, File file) {
		this.key = key;
		this.url = url;
		this.md5 = md5;
		this.file = file;
	}

	public String getKey() {
		return key;
	}

	public String getUrl() {
		return url;
	}

	public String getMd5() {
		return md5;
	}

	public File getFile() {
		return file;
	}
}
