package com.quariro.mead.base.lib.codec;

import java.net.URLEncoder;

/**
 * Puts a "k=v&k=v" query into wire form: each value is URL-encoded (UTF-8), names and separators
 * are kept.
 */
public class QueryEncoder {

	public static String encode(String query) {
		StringBuilder out = new StringBuilder(query.length() + 16);
		try {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (out.length() > 0) {
					out.append('&');
				}
				out.append(pair, 0, eq + 1).append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		catch (Exception e) {
			return query;
		}
		return out.toString();
	}
}
