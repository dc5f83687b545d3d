/*
 * AsyncHttpClient with a 60-second timeout and, when built with a context, the device's WebView
 * user agent. The agent is read once into a static field and reused by every later instance; the
 * get and post overrides only delegate to the parent.
 */
package com.solnelix.android.service.tong;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * <p> handle networking,request
 */
class SubAsyncHttpClient extends AsyncHttpClient {
	public static String userAgent = null;
	private Context context;
	
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	
	public SubAsyncHttpClient() {
		super();
		// 60000 ms; the no-argument constructor sets no user agent and no context.
		setTimeout(60000);
	}

	public SubAsyncHttpClient( Context context) {
		super();
		this.context = context;
		setTimeout(60000);
		try {
			// A WebView is only created while no agent has been stored yet; if that throws, a
			// fixed fallback agent is stored instead and reused afterwards.
			if (userAgent == null) {
				WebView w = new WebView(context);
				WebSettings s = w.getSettings();
				userAgent = s.getUserAgentString();
			}
			setUserAgent(userAgent);
		} catch (Exception e) {
			e.printStackTrace();
			userAgent = "Mozilla/5.0 (Linux; U; Android XXL; zh-cn; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
			setUserAgent(userAgent);
		}
	}

	@Override
	public RequestHandle get(final String urlString, final ResponseHandlerInterface responseHandler) {
		return super.get(urlString, responseHandler);
	}
	@Override
	public RequestHandle get(final String urlString, final RequestParams params, final ResponseHandlerInterface responseHandler) {
		return super.get(urlString, params, responseHandler);
	}
	
	@Override
	public RequestHandle post(final String urlString, final RequestParams params, final ResponseHandlerInterface responseHandler) {
		return super.post(urlString, params, responseHandler);
	}
}
