package com.solnelix.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {
	public static final Toast makeText(Context context,CharSequence text,int duration) {
		Toast mToast=Toast.makeText(context,text, duration);
		mToast.setGravity(Gravity.CENTER,0,0);
		mToast.setMargin(10,10);
		// A fresh Toast is returned, so the centre gravity and margin set on mToast never apply.
		return Toast.makeText(context,text, duration);
		
	}
	
	public static final Toast makeText(Context context,int text,int duration) {
		Toast mToast=Toast.makeText(context,text, duration);
		mToast.setGravity(Gravity.CENTER,0,0);
		mToast.setMargin(10,10);
		// As above, the configured Toast is dropped and a plain one is returned.
		return Toast.makeText(context,text, duration);
		
	}
}
