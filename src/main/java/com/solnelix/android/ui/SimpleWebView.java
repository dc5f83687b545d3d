/*
 * Shows a web page whose URL comes from the launching intent's "data" extra, in a full-screen
 * WebView with JavaScript on. Followed links stay inside the same view. The page client shows the
 * action bar's indeterminate progress spinner while a page loads, and two always-shown menu items
 * load translator pages into the view. The current URL is written to saved state under "data".
 */
package com.solnelix.android.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quariro.mooding.R;

public class SimpleWebView extends BaseGoogleAd {

	private WebView chromeView;
	
	private String url;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("data",url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, because window features cannot be
		// requested once content is added; it enables the spinner that the page client toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.translator);
		if(null!=savedInstanceState){
			url=getIntent().getStringExtra("data");
		}else{
			url=getIntent().getStringExtra("data");
		}
		chromeView=new WebView(this);
		setContentView(chromeView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		chromeView.setWebViewClient(new WebViewClient(){
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 // Loads the link in this view and returns true, so the URL is not handed to
				 // another app.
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
		// Enabled before the first loadUrl, so scripts run on the initial page too.
		chromeView.getSettings().setJavaScriptEnabled(true);
		chromeView.loadUrl(url);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids 0 and 1 match the ids that onCreateOptionsMenu assigns with menu.add.
		if(item.getItemId()==0){
			chromeView.loadUrl("http://www.bing.com/translator/");
		}else if(item.getItemId()==1){
			chromeView.loadUrl("http://translate.google.com/m/translate");
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Arguments are group, item id, order and title; the id is what onOptionsItemSelected
		// checks.
		MenuItem item=menu.add(0, 0, 0, "Bing");
		MenuItemCompat.setShowAsAction(item,MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		MenuItem item1=menu.add(0, 1, 1, "Google");
		MenuItemCompat.setShowAsAction(item1,MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
}
