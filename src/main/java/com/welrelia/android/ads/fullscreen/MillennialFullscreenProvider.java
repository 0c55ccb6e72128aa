/*
 * Wraps one Millennial Media interstitial view behind AdEngine: initialize builds it from the
 * app-id resource, cache fetches, isReady checks, and show attaches a MillennialListener around
 * the app listener before displaying. initialize must succeed first, since the other calls use the
 * view it creates.
 */
package com.welrelia.android.ads.fullscreen;

import android.app.Activity;
import android.view.ViewGroup;

import com.millennialmedia.android.MMAdView;
import com.welrelia.android.ads.AdEngine;
import com.welrelia.android.ads.AdListener;
import com.welrelia.android.ads.MillennialListener;
import com.welrelia.android.antistresslite.R;

public final class MillennialFullscreenProvider implements AdEngine {
	
	private MMAdView mmAdView;
	
	@Override
	public final boolean initialize(Activity activity) {
		String id = activity.getString(R.string.MMediaInterstitialAppId);
		// An unreplaced template placeholder falls back to the built-in id
		if (id.equals("{MMediaInterstitialAppId}")) {
			id = "YOUR_MMEDIA_APP_ID";
		}

		if (id.length() > 0) {
			mmAdView = new MMAdView(activity, id, "MMFullScreenAdTransition", true, null);
			// Fixed view id for the interstitial view
			mmAdView.setId(1897808289);
		}
		else {
			return false;
		}

		return true;
	}
	
	@Override
	public final boolean show(Activity activity, ViewGroup adLayout, AdListener listener) {
		// Each show replaces the previous listener wrapper, and display's result becomes show's
		// result.
		mmAdView.setListener(new MillennialListener(listener));

		return mmAdView.display();
	}
	
	@Override
	public final boolean isReady() {
		return mmAdView.check();
	}
	
	@Override
	public final void cache(Activity activity) {
		mmAdView.fetch();
	}
}
