package com.quariro.mead.base.ad.offer.url;

import android.content.Context;

import com.quariro.mead.base.ad.net.request.RequestParams;
import com.quariro.mead.base.lib.codec.QueryEncoder;
import com.quariro.mead.core.util.text.StringUtil;

/**
 * Makes the URL of a request to the ad server: apiUrl?query, then the session (sid, skey) and,
 * when not 0, the request code.
 */
public class RequestUrlBuilder {

	public static String build(Context context, RequestParams params) {
		return build(context, params, 0);
	}

	public static String build(Context context, RequestParams params, int code) {
		String session = QueryEncoder.encode("sid=" + orEmpty(params.getSessionId()) + "&skey=" + orEmpty(params.getSessionKey()));
		String query = StringUtil.isEmpty(params.getQuery()) ? session : params.getQuery() + "&" + session;
		return build(context, params.getApiUrl(), query, code);
	}

	/**
	 * @return the URL, or null when apiUrl is empty
	 */
	public static String build(Context context, String apiUrl, String encodedQuery, int code) {
		if (StringUtil.isEmpty(apiUrl)) {
			return null;
		}
		return apiUrl + "?" + encodedQuery + ((code != 0) ? "&code=" + code : "");
	}

	private static String orEmpty(String value) {
		return (value == null) ? "" : value;
	}
}
