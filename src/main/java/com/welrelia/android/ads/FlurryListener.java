package com.welrelia.android.ads;

import android.util.Log;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;

/**
 * Acts only on the "fullscreen" and "banner" space names. Any other name is just logged.
 */
final class FlurryListener implements FlurryAdListener {
    @Override
    public void onAdClosed(String adSpace) {
        Log.d("Ad", "Flurry onAdClosed " + adSpace);
        // Reports onClosed(false) once and clears the listener, so a later close or render failure
        // doesn't report again.
        if ("fullscreen".equals(adSpace) && FlurryAdHelper.listener != null) {
            FlurryAdHelper.listener.onClosed(false);
            FlurryAdHelper.listener = null;
        }
    }

    @Override
    public void onApplicationExit(String adSpace) {
        Log.d("Ad", "Flurry onApplicationExit " + adSpace);
    }

    @Override
    public void onRenderFailed(String adSpace) {
        Log.d("Ad", "Flurry onRenderFailed " + adSpace);
        if ("fullscreen".equals(adSpace) && FlurryAdHelper.listener != null) {
            FlurryAdHelper.listener.onClosed(false);
            FlurryAdHelper.listener = null;
        }
    }

    @Override
    public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
        Log.d("Ad", "Flurry shouldDisplayAd " + adSpace);
        return true;
    }

    @Override
    public void spaceDidFailToReceiveAd(String adSpace) {
        Log.d("Ad", "Flurry spaceDidFailToReceiveAd " + adSpace);
    }

    /**
     * Once set, these flags stay true. Nothing here resets them after an ad is shown.
     */
    @Override
    public void spaceDidReceiveAd(String adSpace) {
        Log.d("Ad", "Flurry spaceDidReceiveAd " + adSpace);
        if ("fullscreen".equals(adSpace)) {
            FlurryAdHelper.fullscreenReceived = true;
        } else if ("banner".equals(adSpace)) {
            FlurryAdHelper.bannerReceived = true;
        }
    }
}
