// Stand-in for the old AdMob SDK's loading (no network): a request for a unit id becomes a loaded
// ad, reported on the main thread as the SDK does; an empty id fails as an invalid request.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

final class Loader {
    private Loader() {
    }

    static void load(final Ad ad, final String unitId, final AdRequest request, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (request == null || unitId == null || unitId.length() == 0) {
                    if (listener != null) {
                        listener.onFailedToReceiveAd(ad, AdRequest.ErrorCode.INVALID_REQUEST);
                    }
                    return;
                }
                onLoaded.run();
                if (listener != null) {
                    listener.onReceiveAd(ad);
                }
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
