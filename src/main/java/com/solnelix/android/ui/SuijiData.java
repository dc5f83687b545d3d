/*
 * Static holder for one shared list of Chat items, the current data.
 */
package com.solnelix.android.ui;

import com.solnelix.android.entity.Chat;

import java.util.LinkedList;

public class SuijiData {
	
	//当前数据
	public static LinkedList<Chat> data = new LinkedList<Chat>();
	
}
