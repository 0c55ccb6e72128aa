/*
 * Runs Flurry's isAdAvailable check for the "fullscreen" space on its own thread, so
 * FlurryFullscreenProvider.cache returns at once; a fresh thread starts on every cache call.
 */
package com.welrelia.android.ads.fullscreen;

import android.app.Activity;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAgent;

final class FlurryFullscreenFetchThread extends Thread {
	final FlurryFullscreenProvider parent;
	final Activity activity;
	
	FlurryFullscreenFetchThread(FlurryFullscreenProvider parent, Activity activity) {
		this.parent = parent;
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		FlurryAgent.isAdAvailable(activity, "fullscreen", FlurryAdSize.FULLSCREEN, 50000);
	}
}
