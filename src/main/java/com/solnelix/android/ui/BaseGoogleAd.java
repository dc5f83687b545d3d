/*
 * Base activity that, on the first onStart of each instance, inserts a closable ad panel into the
 * screen's content and loads an ad. The isNew flag is set in onCreate and cleared at the end of
 * onStart, so later restarts do not add a second panel. The ad request's gender comes from the
 * stored user.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.quariro.mooding.R;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.solnelix.android.Config;

public class BaseGoogleAd extends Base{
	
	/**
	 * True from onCreate until the ad panel has been set up once in onStart.
	 */
	public boolean isNew;
	private AdView adView;
    /**
     * The view group that received the panel, which the delete button removes it from.
     */
    private ViewGroup adParent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNew = true;
	}
	
    @Override
	protected void onStart() {
		super.onStart();
		if (isNew) {
			// The content root's first child is the layout a subclass set in onCreate. onStart
			// runs after onCreate, so that layout is already in place here.
			ViewGroup viewGroup = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
			adParent = (ViewGroup)viewGroup.getChildAt(0);
			final View adPanel = LayoutInflater.from(this).inflate(R.layout.view_google_ad, null);
            ImageButton ib = (ImageButton) adPanel.findViewById(R.id.delete);
			adView = (AdView) adPanel.findViewById(R.id.adView);
            ib.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // adParent refers to the field, which by the time of a click holds the group
                    // the panel was actually added to, even after the fallback below.
                    adParent.removeView(adPanel);
                }
            });
            // If the first child refuses an extra child (a ScrollView allows only one, for
            // instance), the panel goes into that child's own first child instead. If both
            // attempts fail, the screen simply has no panel.
            try {
                adParent.addView(adPanel);
            } catch (Exception e) {
                try {
                    adParent = (ViewGroup) adParent.getChildAt(0);
                    adParent.addView(adPanel);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }

			AdRequest adRequest = new AdRequest();
			// Gender "0" maps to MALE; any other value, null included, maps to FEMALE.
			if ("0".equals(Config.getAppConfig(this).getUser().getGender()))
				adRequest.setGender(AdRequest.Gender.MALE);
			else
				adRequest.setGender(AdRequest.Gender.FEMALE);
			adView.setAdListener(new AdListener() {
				
				@Override
				public void onReceiveAd(Ad arg0) {
					// The panel is made visible only once an ad arrives; the other callbacks do
					// nothing.
					adPanel.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onPresentScreen(Ad arg0) {
				}
				
				@Override
				public void onLeaveApplication(Ad arg0) {
				}
				
				@Override
				public void onDismissScreen(Ad arg0) {
				}
				
				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				}
			});
			adView.loadAd(adRequest);
			// Cleared last, so a later onStart skips the whole setup.
			isNew = false;
		}
	}

}
