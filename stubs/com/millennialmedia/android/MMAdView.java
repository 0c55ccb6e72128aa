// Stand-in for the Millennial Media SDK's ad view, no network: fetch() caches an interstitial for
// the ad id (MMAdRequestIsCaching, then MMAdCachingCompleted; an empty id gives MMAdFailed),
// check() tells whether one is cached, display() shows it, which the listener hears as
// MMAdOverlayLaunched. Callbacks arrive on the main thread.
package com.millennialmedia.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Hashtable;

public class MMAdView extends View {
    public interface MMAdListener {
        void MMAdCachingCompleted(MMAdView adView, boolean success);

        void MMAdClickedToNewBrowser(MMAdView adView);

        void MMAdClickedToOverlay(MMAdView adView);

        void MMAdFailed(MMAdView adView);

        void MMAdOverlayLaunched(MMAdView adView);

        void MMAdRequestIsCaching(MMAdView adView);

        void MMAdReturned(MMAdView adView);
    }

    private final String apid;
    private MMAdListener listener;
    private boolean cached;

    /**
     * adType, accelerate and metaData are ignored here, whereas the SDK uses them to choose and
     * target the ad.
     */
    public MMAdView(Activity activity, String apid, String adType, boolean accelerate, Hashtable<String, String> metaData) {
        super(activity);
        this.apid = apid;
    }

    public void setListener(MMAdListener listener) {
        this.listener = listener;
    }

    public void fetch() {
        final MMAdListener l = listener;
        final boolean ok = apid != null && apid.length() > 0;
        if (l != null && ok) {
            l.MMAdRequestIsCaching(this);
        }
        onMain(new Runnable() {
            public void run() {
                cached = ok;
                if (l != null) {
                    if (ok) {
                        l.MMAdCachingCompleted(MMAdView.this, true);
                    } else {
                        l.MMAdFailed(MMAdView.this);
                    }
                }
            }
        });
    }

    public boolean check() {
        return cached;
    }

    public boolean display() {
        if (!cached) {
            return false;
        }
        cached = false;
        final MMAdListener l = listener;
        if (l != null) {
            // Only the callback is sent and nothing is drawn, whereas the SDK opens a full-screen
            // overlay activity.
            onMain(new Runnable() {
                public void run() {
                    l.MMAdOverlayLaunched(MMAdView.this);
                }
            });
        }
        return true;
    }

    private static void onMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
