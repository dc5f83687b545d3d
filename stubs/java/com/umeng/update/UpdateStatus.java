// Stand-in for the Umeng update SDK's status codes (hosted service, not rebuilt): the values the app uses as case labels.
package com.umeng.update;

public class UpdateStatus {

	public static final int Yes = 0;
	public static final int No = 1;
	public static final int Timeout = 3;

	public static final int STYLE_NOTIFICATION = 1;

	private UpdateStatus() {
	}
}
