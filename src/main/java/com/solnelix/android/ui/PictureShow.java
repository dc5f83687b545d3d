/*
 * Full-screen image viewer that pages through an array of image addresses with a ViewPager and a
 * circle indicator, starting at a chosen index. The arrays and the index come from the launching
 * intent on first start. After recreation they come from the nested bundle that
 * onSaveInstanceState writes. An interstitial ad is requested during creation and shown as soon as
 * it arrives. The display size is copied into static fields each time onCreate runs.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.quariro.mooding.R;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.PictureShowAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class PictureShow extends ActionBarActivity{
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;

	private String[] imgs;
	private String[] smalls;
	private PictureShowAdapter mAdapter;
	/**
	 * Static, so they hold the size from the most recently created instance and stay zero until
	 * one has run onCreate.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private int crItem;
	private InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and the no-title feature are set before super.onCreate and setContentView,
		// because requesting a window feature after content has been set throws.
		setTheme(R.style.AppTheme_We);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictureshow);
    	   interstitial = new InterstitialAd(PictureShow.this, "ca-app-pub-0000000000000000/0000000000");
    		AdRequest adRequest = new AdRequest();
    		// A stored gender of "0" targets the ad at male users, and any other value, including
    		// null, targets female users.
    		if("0".equals(Config.getAppConfig(PictureShow.this).getUser().getGender())){
    			adRequest.setGender(AdRequest.Gender.MALE);
    		}else{
    			adRequest.setGender(AdRequest.Gender.FEMALE);
    		}
    		interstitial.setAdListener(new AdListener() {
				
				@Override
				public void onReceiveAd(Ad ad) {
					// The ad is shown right away on load, so it covers the pager whenever the
					// request succeeds.
					interstitial.show();
				}
				
				@Override
				public void onPresentScreen(Ad ad) {
				}
				
				@Override
				public void onLeaveApplication(Ad ad) {
				}
				
				@Override
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
				}
				
				@Override
				public void onDismissScreen(Ad ad) {
				}
			});
    		interstitial.loadAd(adRequest);
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// Recreation reads the nested "save" bundle written by onSaveInstanceState. The intent key
		// for the images is "src", while the saved key is "imgs".
		if(savedInstanceState!=null){
			imgs = savedInstanceState.getBundle("save").getStringArray("imgs");
			smalls = savedInstanceState.getBundle("save").getStringArray("smalls");
			crItem = savedInstanceState.getBundle("save").getInt("crItem");
		}else{
			imgs = getIntent().getStringArrayExtra("src");
			crItem = getIntent().getIntExtra("crItem", 0);
			smalls = getIntent().getStringArrayExtra("smalls");
		}
		// Only the full-size addresses reach the adapter; smalls is carried through saves but is
		// not given to the adapter.
		mAdapter = new PictureShowAdapter(getSupportFragmentManager(), imgs);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	      /*宽和高*/
		  screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
	      screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
	      // This is set after the indicator is bound to the pager, so the start index moves the
	      // pager itself.
	      mIndicator.setCurrentItem(crItem);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle bundle = new Bundle();
		bundle.putStringArray("imgs", imgs);
		bundle.putStringArray("smalls", smalls);
		bundle.putInt("crItem", crItem);
		outState.putBundle("save", bundle);
	}
}
