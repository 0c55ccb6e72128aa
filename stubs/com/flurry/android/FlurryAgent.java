// Stand-in for the Flurry SDK's agent, no network: one session while any context has started one
// and not ended it (each start and end is logged with its context), events logged while a session
// is open; once ads are initialized in a session every space asked for has an ad: the listener
// hears spaceDidReceiveAd, and on getAd shouldDisplayAd, then a view in the group (banner) or
// onAdClosed (takeover). Listener callbacks arrive on the main thread, as the SDK's do.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final List<Context> sessionContexts = new ArrayList<Context>();
    private static final Set<String> timedEvents = new HashSet<String>();
    private static String apiKey;
    private static volatile boolean reportLocation = true, adsInitialized, testAds;
    private static volatile FlurryAdListener adListener;

    private FlurryAgent() {
    }

    public static synchronized void setReportLocation(boolean report) {
        reportLocation = report;
    }

    public static synchronized void onStartSession(Context context, String key) {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("Api key not specified");
        }
        if (sessionContexts.isEmpty()) {
            apiKey = key;
            // Here reportLocation only adds words to this log line, while the SDK reports the
            // device location with the session when it is on.
            Log.i(TAG, "session started " + key + (reportLocation ? " with location" : ""));
        }
        sessionContexts.add(context);
        Log.d(TAG, "start " + context);
    }

    public static synchronized void onEndSession(Context context) {
        if (!sessionContexts.remove(context)) {
            return;
        }
        Log.d(TAG, "end " + context);
        if (sessionContexts.isEmpty()) {
            Log.i(TAG, "session ended " + apiKey + ", open timed events " + timedEvents);
            timedEvents.clear();
        }
    }

    public static void logEvent(String event) {
        logEvent(event, false);
    }

    public static synchronized void logEvent(String event, boolean timed) {
        if (sessionContexts.isEmpty()) {
            Log.w(TAG, "event outside a session dropped: " + event);
            return;
        }
        if (timed) {
            timedEvents.add(event);
        }
        Log.i(TAG, "event " + event + (timed ? " (timed)" : ""));
    }

    public static synchronized void endTimedEvent(String event) {
        if (timedEvents.remove(event)) {
            Log.i(TAG, "timed event ended " + event);
        }
    }

    public static synchronized void initializeAds(Context context) {
        if (sessionContexts.isEmpty()) {
            throw new IllegalStateException("initializeAds needs a started session");
        }
        adsInitialized = true;
    }

    public static synchronized void enableTestAds(boolean enable) {
        testAds = enable;
    }

    public static synchronized void setAdListener(FlurryAdListener listener) {
        adListener = listener;
    }

    /** Fetches an ad for the space (nothing to wait for here); true when one was received. */
    public static boolean isAdAvailable(Context context, final String space, FlurryAdSize size, long timeout) {
        final boolean received = adsReady();
        final FlurryAdListener listener = adListener;
        if (listener != null) {
            post(new Runnable() {
                public void run() {
                    if (received) {
                        listener.spaceDidReceiveAd(space);
                    } else {
                        listener.spaceDidFailToReceiveAd(space);
                    }
                }
            });
        }
        return received;
    }

    /**
     * Fetches an ad for the space and shows it: a banner goes into the group, a takeover is shown
     * and closed. False when no ad could be had.
     */
    public static boolean getAd(final Context context, final String space, final ViewGroup group,
            final FlurryAdSize size, long timeout) {
        final boolean received = adsReady();
        final FlurryAdListener listener = adListener;
        post(new Runnable() {
            public void run() {
                FlurryAdType type = size == FlurryAdSize.FULLSCREEN ? FlurryAdType.WEB_TAKEOVER : FlurryAdType.WEB_BANNER;
                if (!received || listener != null && !listener.shouldDisplayAd(space, type)) {
                    if (!received && listener != null) {
                        listener.spaceDidFailToReceiveAd(space);
                    }
                    return;
                }
                Log.i(TAG, "showing " + space + (testAds ? " (test ad)" : ""));
                // A banner here is an empty View added to the group, and a takeover is reported
                // closed at once with nothing shown, while the SDK renders the ad and keeps a
                // takeover on screen until the user closes it.
                if (type == FlurryAdType.WEB_BANNER) {
                    group.addView(new View(context));
                } else if (listener != null) {
                    listener.onAdClosed(space);
                }
            }
        });
        return received;
    }

    private static synchronized boolean adsReady() {
        return adsInitialized && !sessionContexts.isEmpty();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
