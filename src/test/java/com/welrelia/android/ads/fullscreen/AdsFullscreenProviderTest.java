/*
 * Runs each full-screen engine through initialize, cache, show and its listener callbacks, and
 * records the callbacks as strings in the order they arrive. Each test states which callbacks its
 * engine sends, such as a result with a click flag and a close with a success flag. After a show,
 * most tests check that the engine is no longer ready, so every ad needs its own cache. The caller
 * names how many callbacks to wait for before the list is returned.
 */
package com.welrelia.android.ads.fullscreen;

import static com.welrelia.android.ads.AdsControllerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.welrelia.android.ads.AdEngine;
import com.welrelia.android.ads.AdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each full-screen engine once through its SDK's stand-in: init, cache, show, callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AdsFullscreenProviderTest {

    /** Runs the engine's path and returns what its listener heard, once it heard `count` calls. */
    private static List<String> showOnce(AdEngine engine, int count) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(engine.initialize(activity));
        engine.cache(activity);
        await(engine::isReady);

        // Each callback appends one string, so the test can compare both the values and their
        // order with a single list.
        final List<String> heard = new ArrayList<String>();
        AdListener listener = new AdListener() {
            public void onResult(boolean isClick) {
                heard.add("result " + isClick);
            }

            public void onClosed(boolean success) {
                heard.add("closed " + success);
            }
        };
        // An empty FrameLayout is passed as the container; the listener is the only thing that is
        // checked.
        assertTrue(engine.show(activity, new FrameLayout(activity), listener));
        // The wait stops as soon as count entries are present, so a callback that arrives later is
        // not part of the returned list.
        await(() -> heard.size() >= count);
        return heard;
    }

    @Test
    public void adColonyPlaysTheZonesVideo() throws Exception {
        AdColonyFullscreenProvider engine = new AdColonyFullscreenProvider();
        assertEquals(Arrays.asList("result true", "closed true"), showOnce(engine, 2));
        // A played ad leaves the engine not ready; another cache is needed before the next show.
        assertFalse(engine.isReady());
    }

    @Test
    public void adMobShowsTheLoadedInterstitial() throws Exception {
        AdMobFullscreenProvider engine = new AdMobFullscreenProvider();
        assertEquals(Arrays.asList("result false", "closed false"), showOnce(engine, 2));
        assertFalse(engine.isReady());
    }

    @Test
    public void chartBoostShowsTheCachedInterstitial() throws Exception {
        ChartBoostFullscreenProvider engine = new ChartBoostFullscreenProvider();
        assertEquals(Arrays.asList("result false"), showOnce(engine, 1));
        assertFalse(engine.isReady());
    }

    @Test
    public void millennialDisplaysTheFetchedAd() throws Exception {
        MillennialFullscreenProvider engine = new MillennialFullscreenProvider();
        assertEquals(Arrays.asList("result true"), showOnce(engine, 1));
        assertFalse(engine.isReady());
    }

    @Test
    public void flurryFetchesAndShowsOnItsThreads() throws Exception {
        // Only one close with success false is expected here, and readiness after the show is not
        // checked.
        assertEquals(Arrays.asList("closed false"), showOnce(new FlurryFullscreenProvider(), 1));
    }
}
