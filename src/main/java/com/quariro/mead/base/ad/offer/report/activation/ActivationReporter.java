/*
 * Builds a report URL listing package names comma-separated, then issues a GET on a background
 * thread; the caller is not told the outcome.
 */
package com.quariro.mead.base.ad.offer.report.activation;

import android.content.Context;
import android.text.TextUtils;

import com.quariro.mead.base.ad.offer.url.RequestUrlBuilder;
import com.quariro.mead.base.core.AsyncRunner;
import com.quariro.mead.base.core.http.HttpFetcher;
import com.quariro.mead.base.core.http.RequestConfig;
import com.quariro.mead.base.lib.codec.QueryEncoder;
import com.quariro.mead.os.df.ApiUrls;

import java.util.List;

/**
 * Tells the ad server which ad apps are installed but not yet rewarded.
 */
public class ActivationReporter {

	public static void report(final Context context, List<String> packageNames) {
		// For packages a and b the raw query is pkgs=a,b before QueryEncoder encodes it; the URL
		// is built on the caller's thread.
		final String url = RequestUrlBuilder.build(context, ApiUrls.getActivationUrl(), QueryEncoder.encode("pkgs=" + TextUtils.join(",", packageNames)), 0);
		AsyncRunner.execute(new Runnable() {
			@Override
			public void run() {
				HttpFetcher.get(context, url, new RequestConfig());
			}
		});
	}
}
