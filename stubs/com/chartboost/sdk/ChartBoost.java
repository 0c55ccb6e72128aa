// Stand-in for the Chartboost SDK's shared object, no network: setAppId and setAppSignature take
// the app id and signature, install() starts the session (both must be set), cacheInterstitial()
// caches an interstitial, hasCachedInterstitial() tells whether one is cached, showInterstitial()
// shows it after asking the delegate.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ChartBoost {
    private static ChartBoost shared;
    private String appId, signature;
    private boolean started, cached;
    private ChartBoostDelegate delegate;

    private ChartBoost() {
    }

    public static synchronized ChartBoost getSharedChartBoost(Context context) {
        if (shared == null) {
            shared = new ChartBoost();
        }
        return shared;
    }

    public void setAppId(String id) {
        appId = id;
    }

    public void setAppSignature(String sig) {
        signature = sig;
    }

    public void install() {
        if (appId == null || appId.length() == 0 || signature == null || signature.length() == 0) {
            throw new IllegalStateException("app id and signature must be set first");
        }
        started = true;
    }

    public void setDelegate(ChartBoostDelegate delegate) {
        this.delegate = delegate;
    }

    public void cacheInterstitial() {
        if (started) {
            cached = true;
        }
    }

    public boolean hasCachedInterstitial() {
        return cached;
    }

    public void showInterstitial() {
        if (!cached) {
            return;
        }
        // Nothing is drawn in this stub: the posted task only asks the delegate and, if allowed,
        // clears the cached flag, while the SDK puts an interstitial on screen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (cached && (delegate == null || delegate.shouldDisplayInterstitial())) {
                    cached = false;
                }
            }
        });
    }
}
