package com.welrelia.android.ads;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.welrelia.android.antistresslite.R;

/**
 * Static state shared by the Flurry engines. FlurryListener sets the received flags, and this
 * class never clears them.
 */
public final class FlurryAdHelper {

    private static Context appContext;
    private static boolean adsInitialized;
    /* package */static boolean fullscreenReceived, bannerReceived;
    /* package */static AdListener listener;

    /**
     * Skips a repeat start for the same context. appContext is set only when an app id exists,
     * even if onStartSession threw. Without an id, initAds always returns false.
     */
    public static void startSession(final Context context) {
        if (appContext == context) {
            return;
        }
        String id = getAppId(context);
        if (id.length() > 0) {
            try {
                FlurryAgent.setReportLocation(false);
                FlurryAgent.onStartSession(context, id);
            } catch (Throwable ex) {
                Log.e("Ad", "FlurryAgent start error", ex);
            }
            appContext = context;
        }
    }

    public static void setListener(final AdListener listener_) {
        listener = listener_;
    }

    public static boolean isBannerReady() {
        return bannerReceived;
    }

    public static void endSession(final Context context) {
        try {
            FlurryAgent.onEndSession(context);
        } catch (Throwable ex) {
            Log.e("Ad", "FlurryAgent stop error", ex);
        }
    }

    public static boolean isFullscreenReady() {
        return fullscreenReceived;
    }

    /**
     * Runs at most once, after a session has started. adsInitialized is set even when
     * initialization throws, so a failed init is never retried.
     */
    public static boolean initAds(final Context context) {
        startSession(context);

        if (appContext == null || adsInitialized) {
            return adsInitialized;
        }

        String id = getAppId(context);

        try {
            FlurryAgent.initializeAds(context);
            FlurryAgent.enableTestAds(id.equals("YOUR_FLURRY_APP_ID"));
            FlurryAgent.setAdListener(new FlurryListener());
        } catch (Throwable ex) {
            Log.e("Ad", "FlurryAgent init error", ex);
        }
        adsInitialized = true;
        return adsInitialized;
    }

    private static String getAppId(final Context context) {
        String id = context.getString(R.string.FlurryAppId);
        // The unfilled resource placeholder is swapped for a fixed id, so the result is never the
        // placeholder itself.
        return id.equals("{FlurryAppId}") ? "YOUR_FLURRY_APP_ID" : id;
    }
}
