// Stand-in for the old AdMob SDK's interstitial: loadAd loads (see Loader), isReady tells whether
// loaded, show() shows the loaded ad, which the listener hears as onPresentScreen and then
// onDismissScreen, on the main thread.
package com.google.ads;

import android.app.Activity;

public final class InterstitialAd implements Ad {
    private final String unitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void loadAd(AdRequest request) {
        Loader.load(this, unitId, request, listener, new Runnable() {
            public void run() {
                loaded = true;
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final AdListener l = listener;
        if (l != null) {
            // Both callbacks fire together here with nothing displayed, while the SDK shows the ad
            // full-screen and reports the dismissal only when the user closes it.
            Loader.post(new Runnable() {
                public void run() {
                    l.onPresentScreen(InterstitialAd.this);
                    l.onDismissScreen(InterstitialAd.this);
                }
            });
        }
    }
}
