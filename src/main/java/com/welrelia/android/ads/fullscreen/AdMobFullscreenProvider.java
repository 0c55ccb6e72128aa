package com.welrelia.android.ads.fullscreen;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.c_2;
import com.google.ads.d;
import com.google.ads.i;
import com.welrelia.android.ads.AdEngine;
import com.welrelia.android.ads.AdListener;
import com.welrelia.android.antistresslite.R;
import com.welrelia.android.resources.StringResources;
import com.welrelia.android.template.SharedResources;

/**
 * Interstitial provider that is also its own ad listener, registered on the interstitial in
 * initialize.
 */
public final class AdMobFullscreenProvider implements c_2, AdEngine {
	
	private i interstitial;
	AdListener listener;
	
	@Override
	public final boolean initialize(Activity activity) {
		// Only the first successful call creates the interstitial; later calls return true without
		// reading the id again.
		if (interstitial == null) {
			StringResources appSettings = SharedResources.appSettings;
			String id = activity.getString(R.string.AdMobAppId);
			// An unreplaced template placeholder falls back to the built-in id
			if (id.equals("{AdMobAppId}")) {
				id = "YOUR_ADMOB_APP_ID";
			}
			
			if (id.length() > 0) {
				interstitial = new i(activity, id);
				
				interstitial.a(this);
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
		interstitial.b();
		// onPresentScreen and onDismissScreen report through this stored listener, so show must
		// run before those callbacks arrive.
		this.listener = listener;
		return true;
	}
	
	@Override
	public final boolean isReady() {
		return interstitial.a();
	}
	
	@Override
	public final void cache(Activity activity) {
		d adRequest = new d();
		adRequest.a("A040C8C56F9E3BCE6BF34A5420E6F07B");
		adRequest.a("F7DCF9F92F4E02E4D0B12FA03E5113E9");
		
		interstitial.a(adRequest);
	}
	
	/**
	 * Failures are only logged; no listener is told, so callers see them only through isReady.
	 */
	@Override
	public final void onFailedToReceiveAd(com.google.ads.a_2 arg0, com.google.ads.e arg1) {
		Log.d("ad", "AdMobFullScreen onFailedToReceiveAd " + arg1);
	}

	@Override
	public final void onLeaveApplication(com.google.ads.a_2 arg0) {
	}

	@Override
	public final void onPresentScreen(com.google.ads.a_2 arg0) {
		// This provider reports false, unlike the AdColony path, which reports true.
		listener.onResult(false);
	}

	@Override
	public final void onDismissScreen(com.google.ads.a_2 arg0) {
		listener.onClosed(false);
	}

	@Override
	public final void onReceiveAd(com.google.ads.a_2 arg0) {
		Log.d("ad", "AdMobFullScreen onReceiveAd ");
	}

}
