/*
 * Sends a request through AQuery for a String body, optionally shows a dialog until the reply
 * arrives, and parses the body as JSON with a boolean "success" field. A failure reply, or a body
 * that parses to null, reaches the caller only through onFailed of a SubAjaxCallback. A successful
 * body goes to the caller's callback and, for first-page requests, into CacheService. That stored
 * copy is replayed under the same key when a later request gets no usable body.
 */
package com.solnelix.android.utils;

import android.app.Dialog;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.cache.Cache;
import com.solnelix.android.cache.CacheService;
import com.solnelix.android.entity.Result;

import java.util.Date;
import java.util.Map;

public class HttpUtil {
	private Context context;
	private AQuery aquery;
	private Dialog progressDialog;

	public HttpUtil(Context context) {
		this.context = context;
		aquery = new AQuery(context);
	}

	/**
	 * Returns this so the dialog can be set in a chain before ajax.
	 */
	public HttpUtil progress(Dialog progress) {
		this.progressDialog = progress;
		return this;
	}

	public void ajax(String url, final Map<String, ?> params, Class<?> c,
			final AjaxCallback<String> ajaxCallback) {
		if (aquery == null) {
			aquery = new AQuery(context);
		}
		if (progressDialog != null) {
			progressDialog.show();
		}
		aquery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				JSONObject ob = JSON.parseObject(object);

				if (ob != null) {
					if (!ob.getBoolean("success")) {
						// Only a SubAjaxCallback hears of a failure reply, as on a null body below.
						Result result = new Result();
						result.setSuccess(false);
						result.setMessage(ob.getString("message"));
						if (ajaxCallback instanceof SubAjaxCallback)
							((SubAjaxCallback<String>) ajaxCallback).onFailed(result);
					} else {
						ajaxCallback.callback(url, object, status);
						// The cache key is the URL followed by the params map's toString; only
						// keys containing "p=1" are stored, stamped with the current time in epoch
						// seconds.
						String cacheurl = url + (params != null ? params.toString() : "");
						if ((context != null) & cacheurl.contains("p=1")) {
							Cache cache = new Cache("none", cacheurl, object,
									(int) (new Date().getTime() / 1000));
							CacheService.saveOrUpdate(context, cache);
						}
					}
					super.callback(url, object, status);
				} else {
					if (ajaxCallback instanceof SubAjaxCallback) {
						Result result = new Result();
						result.setSuccess(false);
						result.setMessage("timed out");
						((SubAjaxCallback<String>) ajaxCallback).onFailed(result);
						String cacheurl = url + (params != null ? params.toString() : "");
						if ((context != null) & cacheurl.contains("p=1")) {
							String content = CacheService.getContent(context,
									cacheurl);
							// The cached body goes to the normal callback right after onFailed, so
							// the caller may see both a timeout toast and old data.
							ajaxCallback.callback(url, content, status);
						}
					}
				}
				super.callback(url, object, status);

			}
		});
	}

	/**
	 * Same as the four-argument ajax with no parameters, so the cache key is the URL alone.
	 */
	public void ajax(String url, Class<?> c, final AjaxCallback<String> ajc) {
		ajax(url, null, c, ajc);
	}

}
