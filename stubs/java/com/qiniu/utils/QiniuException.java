// Stand-in for the Qiniu 6.x SDK's upload error (file host not rebuilt): carries a message only.
package com.qiniu.utils;

public class QiniuException extends Exception {

	private static final long serialVersionUID = 1L;

	public QiniuException(String message) {
		super(message);
	}
}
