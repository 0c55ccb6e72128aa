/*
 * Wraps a single AdMob banner view behind the AdEngine calls: initialize builds the view from the
 * app-id string resource, cache loads a request into it, isReady queries it, and show attaches it
 * to a layout. All four share the adView field, so initialize must return true before the others
 * run.
 */
package com.welrelia.android.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.welrelia.android.ads.AdEngine;
import com.welrelia.android.ads.AdListener;
import com.welrelia.android.antistresslite.R;

public final class AdMobBannerProvider implements AdEngine {
	AdView adView;
	
	@Override
	public final boolean initialize(Activity activity) {
		// A second call keeps the existing view and returns true without reading the resource
		// again.
		if (adView == null) {
			String id = activity.getString(R.string.AdMobAppId);
			// An unreplaced template placeholder falls back to the built-in id
			if (id.equals("{AdMobAppId}")) {
				id = "YOUR_ADMOB_APP_ID";
			}
		
			if (id.length() > 0) {
				adView = new AdView(activity, AdSize.BANNER, id);
			}
			else {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public final boolean show(Activity activity, ViewGroup adLayout, AdListener listener) {
		// Width must exceed 320 and height reach 50, so a 320x50 layout gets false while a 321x50
		// one receives the view.
		if (adLayout.getWidth() > 320 && adLayout.getHeight() >= 50) {
			adLayout.addView(adView);
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public final boolean isReady() {
		return adView.isReady();
	}

	@Override
	public final void cache(Activity activity) {
		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice("A0366C068265BC648368EA8B8DB670A6");
		adRequest.addTestDevice("F7FFB1BD64A2CD47E28B1B98180D45D5");
		
		adView.loadAd(adRequest);
	}
}
