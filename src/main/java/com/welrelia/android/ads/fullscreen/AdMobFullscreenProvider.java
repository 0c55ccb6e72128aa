/*
 * Shows AdMob interstitials through AdEngine and also receives the SDK's ad callbacks itself.
 * initialize creates the interstitial once and registers this object as its listener; cache loads
 * a request, isReady asks the interstitial, and show displays it and stores the app listener.
 * Present and dismiss events then reach that listener with false, while load success or failure is
 * only logged.
 */
package com.welrelia.android.ads.fullscreen;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.welrelia.android.ads.AdEngine;
import com.welrelia.android.ads.AdListener;
import com.welrelia.android.antistresslite.R;

public final class AdMobFullscreenProvider implements com.google.ads.AdListener, AdEngine {
	
	private InterstitialAd interstitial;
	/**
	 * Set by each show and read by onPresentScreen and onDismissScreen, so those callbacks rely on
	 * show having run first.
	 */
	AdListener listener;
	
	@Override
	public final boolean initialize(Activity activity) {
		// A second call keeps the existing interstitial and its listener registration and returns
		// true.
		if (interstitial == null) {
			String id = activity.getString(R.string.AdMobAppId);
			// An unreplaced template placeholder falls back to the built-in id
			if (id.equals("{AdMobAppId}")) {
				id = "YOUR_ADMOB_APP_ID";
			}
			
			if (id.length() > 0) {
				interstitial = new InterstitialAd(activity, id);
				
				interstitial.setAdListener(this);
				return true;
			}
			else {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public final boolean show(Activity activity, ViewGroup adLayout, AdListener listener) {
		interstitial.show();
		this.listener = listener;
		return true;
	}
	
	@Override
	public final boolean isReady() {
		return interstitial.isReady();
	}
	
	@Override
	public final void cache(Activity activity) {
		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice("A0366C068265BC648368EA8B8DB670A6");
		adRequest.addTestDevice("F7FFB1BD64A2CD47E28B1B98180D45D5");
		
		interstitial.loadAd(adRequest);
	}
	
	@Override
	public final void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		Log.d("ad", "AdMobFullScreen onFailedToReceiveAd " + error);
	}

	@Override
	public final void onLeaveApplication(Ad ad) {
	}

	@Override
	public final void onPresentScreen(Ad ad) {
		listener.onResult(false);
	}

	@Override
	public final void onDismissScreen(Ad ad) {
		listener.onClosed(false);
	}

	@Override
	public final void onReceiveAd(Ad ad) {
		Log.d("ad", "AdMobFullScreen onReceiveAd ");
	}

}
