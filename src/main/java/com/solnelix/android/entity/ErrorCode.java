/*
 * Holds eleven error-code constants, "0001" through "0011", all as zero-padded four-character
 * strings. Codes must therefore be compared as strings with equals, not as numbers.
 */
package com.solnelix.android.entity;

public class ErrorCode {
	/**
	 * Because the leading zeros are part of each code, "0001" and "1" are different codes.
	 */
	public static final String guanzhupingbi = "0001";

	public static final String zhanghusuoding = "0002";

	public static final String buliangcihui = "0003";

	public static final String weizhuce = "0004";

	/**
	 * 帐户密码不匹配
	 * 
	 * @return
	 */
	public static final String mimacuowu = "0005";

	public static final String buliangtag = "0006";

	/**
	 * 重复注册用户
	 * 
	 * @return
	 */
	public static final String yonghuyibeizhuce = "0007";

	/**
	 * 重复设备注册用户
	 * 
	 * @return
	 */
	public static final String shebeisuoding = "0008";

	/**
	 * 获取七牛token出现异常
	 * 
	 * @return
	 */
	public static final String qiniutokenfaild = "0009";

	/**
	 * 账户email没有在后台注册
	 */
	public static final String emailnotregister = "0010";

	/**
	 * 账户email已经注册
	 */
	public static final String emailisregister = "0011";
}
