/*
 * Requests the Flurry "fullscreen" ad into the given view group on its own thread;
 * FlurryFullscreenProvider.show starts one per call and returns without waiting for it.
 */
package com.welrelia.android.ads.fullscreen;

import android.app.Activity;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAgent;

final class FlurryFullscreenShowThread extends Thread {
	final FlurryFullscreenProvider parent;
	final Activity activity;
	final ViewGroup group;
	
	FlurryFullscreenShowThread(FlurryFullscreenProvider parent, Activity activity, ViewGroup group) {
		this.parent = parent;
		this.activity = activity;
		this.group = group;
	}
	
	@Override
	public final void run() {
		FlurryAgent.getAd(activity, "fullscreen", group, FlurryAdSize.FULLSCREEN, 2000);
	}
}
