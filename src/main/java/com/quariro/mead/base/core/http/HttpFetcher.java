/*
 * Performs a blocking HTTP GET with fixed 15-second connect and read timeouts. It adds the
 * config's module and action as headers when they are set, then reads a 200 body fully into
 * memory.
 */
package com.quariro.mead.base.core.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

	/**
	 * GETs url and returns the body (UTF-8) of a 200 answer; null on any other answer or failure.
	 */
	public static String get(Context context, String url, RequestConfig config) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (config.getModule() != null) {
				conn.setRequestProperty("X-Module", config.getModule());
			}
			if (config.getAction() != null) {
				conn.setRequestProperty("X-Action", config.getAction());
			}
			// Any status other than 200, even another 2xx, returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					body.write(buf, 0, n);
				}
				return body.toString("UTF-8");
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			return null;
		}
	}
}
