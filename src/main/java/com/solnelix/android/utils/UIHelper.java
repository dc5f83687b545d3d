package com.solnelix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solnelix.android.ui.PictureShow;

public class UIHelper {

	public static void toPictureShow(Context context, String[] urls, int index) {
		Intent intent = new Intent(context, PictureShow.class);
		intent.putExtra("src", urls);
		intent.putExtra("crItem", index);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// The flag is not used; the pictures are shown from the first one.
	public static void toPictureShow(Context context, String[] urls, boolean b) {
		toPictureShow(context, urls, 0);
	}

}
