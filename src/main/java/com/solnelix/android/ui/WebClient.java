/*
 * Shows a web page in an in-app WebView. The URL and title come from the intent's "data" and
 * "name" extras or, after recreation, from the saved state. Links load inside the same view, and
 * the indeterminate progress spinner runs from page start to page finish. Downloads are handed to
 * an ACTION_VIEW intent. Toolbar buttons step back, forward and reload, and open() passes the
 * starting URL to another app.
 */
package com.solnelix.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quariro.mooding.R;

public class WebClient extends Base {

	private WebView chromeView;
	private String url;
	private String name;
	/**
	 * This default is overwritten in onCreate by the saved value or intent extra, even when that
	 * value is null.
	 */
	private String imageUrl = "http://cdn.example/120.png";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("data", url);
		outState.putString("name", name);
		outState.putString("imageUrl", imageUrl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(null);
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("data");
			name = savedInstanceState.getString("name");
			imageUrl = savedInstanceState.getString("imageUrl");
		} else {
			url = getIntent().getStringExtra("data");
			name = getIntent().getStringExtra("name");
			imageUrl = getIntent().getStringExtra("imageUrl");
		}
		getSupportActionBar().setTitle(name);
		setContentView(R.layout.activity_webclient);
		chromeView = (WebView) findViewById(R.id.webview);
		chromeView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				setSupportProgressBarIndeterminateVisibility(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setSupportProgressBarIndeterminateVisibility(false);
			}
		});
		chromeView.getSettings().setJavaScriptEnabled(true);
		chromeView.loadUrl(url);
		chromeView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The download URL is handed to whatever app handles ACTION_VIEW.
				// FLAG_ACTIVITY_NEW_TASK starts it in a new task.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public void open(View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Uses the field url, which is the page first loaded rather than the page now shown.
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	@Override
	public void back(View view) {
		// Overrides Base's back handler to step through WebView history instead.
		chromeView.goBack();
	}

	public void go(View view) {
		chromeView.goForward();
	}

	public void refresh(View view) {
		chromeView.reload();
	}
}
