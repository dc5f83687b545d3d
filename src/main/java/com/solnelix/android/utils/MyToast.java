/*
 * Builds toasts centered on screen with margins set, one overload taking text and one a string
 * resource id; each returns the toast unshown, so callers must call show().
 */
package com.solnelix.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {
	public static final Toast makeText(Context context,CharSequence text,int duration) {
		Toast mToast=Toast.makeText(context,text, duration);
		mToast.setGravity(Gravity.CENTER,0,0);
		mToast.setMargin(10,10);
		return mToast;
		
	}
	
	public static final Toast makeText(Context context,int text,int duration) {
		Toast mToast=Toast.makeText(context,text, duration);
		mToast.setGravity(Gravity.CENTER,0,0);
		mToast.setMargin(10,10);
		return mToast;
		
	}
}
