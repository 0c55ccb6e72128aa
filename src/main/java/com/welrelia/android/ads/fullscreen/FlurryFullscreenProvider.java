/*
 * Adapts Flurry fullscreen ads to AdEngine, sharing setup, readiness and listener state through
 * FlurryAdHelper and running both the fetch and the display on separate threads.
 */
package com.welrelia.android.ads.fullscreen;

import android.app.Activity;
import android.view.ViewGroup;

import com.welrelia.android.ads.AdEngine;
import com.welrelia.android.ads.AdListener;
import com.welrelia.android.ads.FlurryAdHelper;

public final class FlurryFullscreenProvider implements AdEngine {
	
	@Override
	public final boolean initialize(Activity activity) {
		return FlurryAdHelper.initAds(activity);
	}
	
	@Override
	public final boolean show(Activity activity, ViewGroup adLayout, AdListener listener) {
		// The listener goes into the shared helper before the display thread starts, so it is set
		// before getAd runs; show then returns true without waiting.
		FlurryAdHelper.setListener(listener);
		
		new FlurryFullscreenShowThread(this, activity, adLayout).start();
		
		return true;
	}

	@Override
	public final boolean isReady() {
		return FlurryAdHelper.isFullscreenReady();
	}

	@Override
	public final void cache(Activity activity) {
		new FlurryFullscreenFetchThread(this, activity).start();
	}
}
