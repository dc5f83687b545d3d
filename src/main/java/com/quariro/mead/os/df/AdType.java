/*
 * Action type codes that buildInfoText turns into labels; other values print blank.
 */
package com.quariro.mead.os.df;

/**
 * 
 *<br>功能简述:广告类型常量
 */
public class AdType {
	public static final int EXPERIENCE = 3;	//体验类型
	public static final int REGISTER = 5;	//注册类型
}
