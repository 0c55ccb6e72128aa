/*
 * Adapts Flurry banners to AdEngine by handing setup and readiness to the shared FlurryAdHelper,
 * fetching on a background FlurryBannerFetchThread, and requesting the ad straight into the given
 * layout.
 */
package com.welrelia.android.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAgent;
import com.welrelia.android.ads.AdEngine;
import com.welrelia.android.ads.AdListener;
import com.welrelia.android.ads.FlurryAdHelper;

public final class FlurryBannerProvider implements AdEngine {
	
	@Override
	public final boolean initialize(Activity activity) {
		return FlurryAdHelper.initAds(activity);
	}
	
	@Override
	public final boolean show(Activity activity, ViewGroup adLayout, AdListener listener) {
		// show returns true without checking whether an ad was placed, and the listener argument
		// is not passed on.
		FlurryAgent.getAd(activity, "banner", adLayout, FlurryAdSize.BANNER_BOTTOM, 2000);
		
		return true;
	}

	@Override
	public final boolean isReady() {
		return FlurryAdHelper.isBannerReady();
	}

	@Override
	public final void cache(Activity activity) {
		new FlurryBannerFetchThread(this, activity).start();
	}
}
