/*
 * Tests AdController, a static singleton that chooses among several ad engines. Before each test
 * the controller's static instances and a helper's static flags are cleared by reflection, so each
 * getInstance call starts fresh. One test caches engines until one is ready, shows it in a
 * container and waits for the listener to hear back. The other uses an activity whose resources
 * return empty ids for all engines but one, to check that engines without ids are dropped and that
 * show succeeds only once that engine is ready.
 */
package com.welrelia.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.FrameLayout;

import com.welrelia.android.antistresslite.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsControllerTest {

    /** Records what an engine reports, in order. */
    static final class Recorder implements AdListener {
        /**
         * Holds events in order, as "result <isClick>" or "closed <success>".
         */
        final List<String> events = new ArrayList<String>();

        public void onResult(boolean isClick) {
            events.add("result " + isClick);
        }

        public void onClosed(boolean success) {
            events.add("closed " + success);
        }
    }

    /** An activity whose ad ids are all empty except Millennial's. */
    public static class MillennialOnlyActivity extends Activity {
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built once and reused, so every call returns the same wrapper.
            if (resources == null) {
                final Resources base = super.getResources();
                // Copies the base assets, metrics and configuration and overrides only getString.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        boolean off = id == R.string.AdColonyAppId || id == R.string.ChartBoostAppId
                                || id == R.string.FlurryAppId || id == R.string.AdMobAppId;
                        // Four engine ids come back empty, so only the remaining engine can
                        // initialize.
                        return off ? "" : base.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper before each check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    @Before
    public void resetSingletons() throws Exception {
        // Both static instance fields are cleared, so getInstance builds a new controller.
        for (String name : Arrays.asList("primaryInstance", "alternateInstance")) {
            setStatic(AdController.class, name, null);
        }
        setStatic(FlurryAdHelper.class, "appContext", null);
        // Without this reset, initialization flags from an earlier test would carry over.
        setStatic(FlurryAdHelper.class, "adsInitialized", false);
        setStatic(FlurryAdHelper.class, "fullscreenReceived", false);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void showsAReadyEngineAndReportsThroughTheListener() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AdController controller = AdController.getInstance(activity);

        controller.cacheEngines(activity);
        await(() -> {
            // Called again each round because a single call may not yet leave an engine ready.
            controller.cacheEngines(activity);
            return controller.hasReadyEngine();
        });
        final Recorder listener = new Recorder();
        // true means a ready engine was shown in the container.
        assertTrue(controller.show(activity, new FrameLayout(activity), listener));
        // Passes as soon as the engine reports anything.
        await(() -> !listener.events.isEmpty());
    }

    @Test
    public void dropsEnginesThatFailToInitAndShowsOnlyWhenOneIsReady() throws Exception {
        Activity activity = Robolectric.buildActivity(MillennialOnlyActivity.class).setup().get();
        final AdController controller = AdController.getInstance(activity);
        // Engines with empty ids are dropped at init, and the log reports the one that remains.
        assertTrue(ShadowLog.getLogsForTag("Ad").stream()
                .anyMatch(log -> log.msg.equals("AdController initialized with 1 engines")));
        assertFalse(controller.hasReadyEngine());

        Recorder listener = new Recorder();
        FrameLayout container = new FrameLayout(activity);
        // nothing is ready: false, and the one engine starts caching
        assertFalse(controller.show(activity, container, listener));
        // The caching that the failed show started is what makes the engine ready; cacheEngines is
        // never called in this test.
        await(controller::hasReadyEngine);
        assertTrue(controller.show(activity, container, listener));
        await(() -> !listener.events.isEmpty());
        // By this point the engine has reported only a result, with isClick true.
        assertEquals(Arrays.asList("result true"), listener.events);
    }
}
