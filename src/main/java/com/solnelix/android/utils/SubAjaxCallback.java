/*
 * An AjaxCallback that keeps a Context so onFailed can show a short toast for a failed Result;
 * callback only forwards to the superclass.
 */
package com.solnelix.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quariro.mooding.R;
import com.solnelix.android.entity.Result;

public abstract class SubAjaxCallback<T> extends AjaxCallback<T> {

	private Context context;

	public SubAjaxCallback(Context context) {
		this.context = context;

	}

	@Override
	public void callback(String url, T object, AjaxStatus status) {

		super.callback(url, object, status);
	}

	/**
	 * No toast appears when the context, result or message is null, or when the message contains
	 * neither "refused" nor "timed out"; "refused" is checked first.
	 */
	public void onFailed(Result result) {
		// if failed
		if ((context != null) && (result != null)
					&& (result.getMessage() != null)) {
			if (result.getMessage().contains("refused")) {// 系统原因失败
				Toast.makeText(
						context,
						context
								.getResources()
								.getString(R.string.e_failed_fetch_operation),
						Toast.LENGTH_SHORT).show();
			} else if (result.getMessage().contains("timed out")) {
				Toast.makeText(context, context.getResources().getString(R.string.timeout),Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
