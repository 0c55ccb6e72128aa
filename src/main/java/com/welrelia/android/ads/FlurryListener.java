package com.welrelia.android.ads;

import android.util.Log;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;

/**
 * Acts only on the "fullscreen" and "banner" space names. Any other name is just logged.
 */
final class FlurryListener implements FlurryAdListener {
    @Override
    public void onAdClosed(String arg0) {
        Log.d("Ad", "Flurry onAdClosed " + arg0);
        // Reports onClosed(false) once and clears the listener, so a later close or render failure
        // doesn't report again.
        if ("fullscreen".equals(arg0) && FlurryAdHelper.listener != null) {
            FlurryAdHelper.listener.onClosed(false);
            FlurryAdHelper.listener = null;
        }
    }

    @Override
    public void onApplicationExit(String arg0) {
        Log.d("Ad", "Flurry onApplicationExit " + arg0);
    }

    @Override
    public void onRenderFailed(String arg0) {
        Log.d("Ad", "Flurry onRenderFailed " + arg0);
        if ("fullscreen".equals(arg0) && FlurryAdHelper.listener != null) {
            FlurryAdHelper.listener.onClosed(false);
            FlurryAdHelper.listener = null;
        }
    }

    @Override
    public boolean shouldDisplayAd(String arg0, FlurryAdType arg1) {
        Log.d("Ad", "Flurry shouldDisplayAd " + arg0);
        return true;
    }

    @Override
    public void spaceDidFailToReceiveAd(String arg0) {
        Log.d("Ad", "Flurry spaceDidFailToReceiveAd " + arg0);
    }

    /**
     * Once set, these flags stay true. Nothing here resets them after an ad is shown.
     */
    @Override
    public void spaceDidReceiveAd(String arg0) {
        Log.d("Ad", "Flurry spaceDidReceiveAd " + arg0);
        if ("fullscreen".equals(arg0)) {
            FlurryAdHelper.fullscreenReceived = true;
        } else if ("banner".equals(arg0)) {
            FlurryAdHelper.bannerReceived = true;
        }
    }
}
