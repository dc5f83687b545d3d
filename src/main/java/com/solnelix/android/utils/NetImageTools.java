package com.solnelix.android.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.Constants;
import com.solnelix.android.net.RestApi;

// Loads network images into ImageViews through AQuery's memory and file caches.
public class NetImageTools {

	private static NetImageTools instance;

	private NetImageTools() {
	}

	public static synchronized NetImageTools getInstance() {
		if (instance == null) {
			instance = new NetImageTools();
		}
		return instance;
	}

	// Keys (with any ?imageView2 suffix) are served from the backend's files/ path; full URLs
	// are used as they are.
	public static String getRealUrl(String url) {
		if (url == null) {
			return null;
		}
		if (url.startsWith("http")) {
			return url;
		}
		return RestApi.getUrl("files/") + url;
	}

	public void setImage(ImageView imageView, int placeholder, String url) {
		setImage(imageView, placeholder, url, null);
	}

	// The placeholder is shown until the image arrives and stays when it fails. The listener is
	// only called with a loaded bitmap.
	public void setImage(ImageView imageView, int placeholder, String url,
			final OnImageLoardFinished listener) {
		imageView.setImageResource(placeholder);
		if (url == null) {
			// forget any earlier request so a recycled view is not overwritten by it
			imageView.setTag(Constants.TAG_URL, null);
			return;
		}
		new AQuery(imageView).image(url, true, true, 0, placeholder,
				new BitmapAjaxCallback() {
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm,
							AjaxStatus status) {
						super.callback(url, iv, bm, status);
						if (listener != null && bm != null) {
							listener.onFinished(url, iv, bm);
						}
					}
				});
	}

	public interface OnImageLoardFinished {
		public void onFinished(String url, View imageView, Bitmap bm);
	}
}
