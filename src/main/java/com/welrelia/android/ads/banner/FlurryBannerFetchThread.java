/*
 * Runs Flurry's isAdAvailable check for the "banner" space at the bottom-banner size on its own
 * thread, so FlurryBannerProvider.cache returns without waiting for it.
 */
package com.welrelia.android.ads.banner;

import android.app.Activity;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAgent;

final class FlurryBannerFetchThread extends Thread {
	final FlurryBannerProvider parent;
	final Activity activity;
	
	FlurryBannerFetchThread(FlurryBannerProvider parent, Activity activity) {
		this.parent = parent;
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		FlurryAgent.isAdAvailable(activity, "banner", FlurryAdSize.BANNER_BOTTOM, 50000);
	}
}
