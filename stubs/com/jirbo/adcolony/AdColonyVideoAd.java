// Stand-in for the AdColony SDK's video ad, no network: a new AdColonyVideoAd loads the
// configured zone's video, static isReady() tells whether it is ready, show plays it, which the
// listener hears as onAdColonyVideoStarted() then onAdColonyVideoFinished() on the main thread.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public final class AdColonyVideoAd {
    private static boolean ready;

    public AdColonyVideoAd() {
        String zone = AdColony.zone;
        if (zone != null && zone.length() > 0) {
            synchronized (AdColonyVideoAd.class) {
                ready = true;
            }
        }
    }

    public static synchronized boolean isReady() {
        return ready;
    }

    public void show(final AdColonyVideoListener listener) {
        synchronized (AdColonyVideoAd.class) {
            if (!ready) {
                return;
            }
            ready = false;
        }
        // No video is shown and finished follows started at once, whereas the SDK plays a
        // full-screen video between the two.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAdColonyVideoStarted();
                listener.onAdColonyVideoFinished();
            }
        });
    }
}
