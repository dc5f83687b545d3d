/*
 * Shows a short toast of the points label, a space, then type and point; for example, "+" and 5
 * end in " +5".
 */
package com.solnelix.android.ui;

import android.content.Context;
import android.widget.Toast;

import com.quariro.mooding.R;

public class PointToast {
	public static void toast(Context context,int point,String type){
		Toast.makeText(
				context,
				context.getString(R.string.points)
						+ " " + type
						+ point, Toast.LENGTH_SHORT)
				.show();
	}
}
