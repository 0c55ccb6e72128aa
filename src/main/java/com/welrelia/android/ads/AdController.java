package com.welrelia.android.ads;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.welrelia.android.ads.banner.SeldaNiaBannerProvider;
import com.welrelia.android.ads.banner.AdMobBannerProvider;
import com.welrelia.android.ads.banner.FlurryBannerProvider;
import com.welrelia.android.ads.fullscreen.AdColonyFullscreenProvider;
import com.welrelia.android.ads.fullscreen.AdMobFullscreenProvider;
import com.welrelia.android.ads.fullscreen.ChartBoostFullscreenProvider;
import com.welrelia.android.ads.fullscreen.FlurryFullscreenProvider;
import com.welrelia.android.ads.fullscreen.MillennialFullscreenProvider;

import java.util.Collections;
import java.util.Random;
import java.util.Vector;

/**
 * Rotates ad engines. Each instance keeps only the engines that initialized, in random order, and
 * drops any engine that throws.
 */
public final class AdController {
    private Vector<AdEngine> engines;
    private int widthHint, heightHint;

    private static Random shuffler;

    /**
     * Both are created lazily. Fullscreen providers go in the primary instance and banner
     * providers in the alternate.
     */
    private static AdController primaryInstance, alternateInstance;

    static {
        shuffler = new Random();
    }

    private AdController() {
        engines = new Vector<AdEngine>();
    }

    public static AdController getInstance(final Activity activity) {
        if (primaryInstance == null) {
            primaryInstance = createInstance(activity);
        }
        return primaryInstance;
    }

    public static AdController getAlternateInstance(final Activity activity) {
        if (alternateInstance == null) {
            alternateInstance = createAlternateInstance(activity);
        }
        return alternateInstance;
    }

    private static AdController createInstance(final Activity activity) {
        AdController controller = new AdController();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // dont add AdColony if running on Android < 3.0
            controller.engines.add(new AdColonyFullscreenProvider());
        }
        controller.engines.add(new ChartBoostFullscreenProvider());
        controller.engines.add(new FlurryFullscreenProvider());
        controller.engines.add(new MillennialFullscreenProvider());
        controller.engines.add(new AdMobFullscreenProvider());
        controller.initEngines(activity);
        return controller;
    }

    private static AdController createAlternateInstance(final Activity activity) {
        AdController controller = new AdController();
        controller.engines.add(new SeldaNiaBannerProvider());
        controller.engines.add(new FlurryBannerProvider());
        controller.engines.add(new AdMobBannerProvider());
        controller.initEngines(activity);
        return controller;
    }

    /**
     * Shuffling first randomizes which engine gets the first cache and show attempt. An engine
     * that returns false or throws from initialize is removed for the life of the controller.
     */
    private void initEngines(final Activity activity) {
        Collections.shuffle(engines, shuffler);
        Vector<AdEngine> failures = new Vector<AdEngine>();
        for (AdEngine engine : engines) {
            try {
                if (!engine.initialize(activity)) {
                    failures.add(engine);
                    Log.e("AD", "Engine failed to init: " + engine);
                }
            } catch (Throwable ex) {
                failures.add(engine);
                Log.e("AD", "Engine failed to init: " + engine, ex);
            }
        }
        engines.removeAll(failures);
        Log.d("Ad", "AdController initialized with " + engines.size() + " engines");
    }

    public final void setSize(final int width, final int height) {
        widthHint = width;
        heightHint = height;
    }

    public final boolean hasReadyEngine() {
        for (AdEngine engine : engines) {
            if (engine.isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the first ready engine whose show returns true. Either way the list is reshuffled and
     * one engine starts caching for the next call. Engines that throw are removed in finally,
     * after iteration, because removing inside the for-each would throw
     * ConcurrentModificationException. Returns false when nothing was ready or no show succeeded.
     */
    public final boolean show(final Activity activity, final ViewGroup viewGroup, final AdListener listener) {
        Vector<AdEngine> failures = new Vector<AdEngine>();
        try {
            for (AdEngine engine : engines) {
                try {
                    if (engine.isReady()) {
                        Log.d("Ad", "Show " + engine.getClass().toString());
                        FlurryAgent.logEvent("ad show " + engine.getClass().toString(), true);

                        if (engine.show(activity, viewGroup, listener)) {
                            Collections.shuffle(engines, shuffler);
                            cacheEngines(activity);
                            return true;
                        }
                    } else {
                        Log.v("Ad", "Engine not ready: " + engine.getClass().toString());
                    }
                } catch (Throwable ex) {
                    failures.add(engine);
                    Log.e("Ad", "Engine failed to show: " + engine, ex);
                }
            }
            Log.v("Ad", "No cached engine found");
            Collections.shuffle(engines, shuffler);
            cacheEngines(activity);
            return false;
        } finally {
            engines.removeAll(failures);
        }
    }

    /**
     * Starts caching on the first engine that isn't ready, so at most one cache request goes out
     * per call. An engine that throws is removed and the loop moves on to the next one. Removal
     * waits until after the loop to keep the iterator valid.
     */
    public final void cacheEngines(final Activity activity) {
        Vector<AdEngine> failures = new Vector<AdEngine>();
        for (AdEngine engine : engines) {
            try {
                if (!engine.isReady()) {
                    Log.d("Ad", "Cache " + engine.getClass().toString());
                    engine.cache(activity);
                    break;
                }
            } catch (Throwable ex) {
                failures.add(engine);
                Log.e("Ad", "Engine failed to cache: " + engine, ex);
            }
        }
        engines.removeAll(failures);
    }
}
