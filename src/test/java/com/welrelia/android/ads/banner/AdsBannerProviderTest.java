/*
 * Runs each banner engine through initialize, cache and show into a FrameLayout, then checks what
 * ends up in the container. The shared path waits for the engine to report ready and then for a
 * child view to appear, because loading and adding can finish after the calls return. The AdMob
 * case also checks that a container too small for the banner is refused and left empty. The
 * SeldaNia case serves the SDK's params from a local server and resets the SDK's static
 * initialised flag first.
 */
package com.welrelia.android.ads.banner;

import static com.welrelia.android.ads.AdsControllerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.seldania.sdk.SeldaNia;
import com.seldania.sdk.util.Debug;
import com.seldania.server.SeldaNiaServer;
import com.welrelia.android.ads.AdEngine;
import com.welrelia.android.antistresslite.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each banner engine once through its SDK's stand-in: init, cache, show into a container. */
@RunWith(RobolectricTestRunner.class)
public class AdsBannerProviderTest {

    /** Runs the engine's path into a laid-out 480x100 container and returns the container. */
    private static FrameLayout showOnce(AdEngine engine) throws InterruptedException {
        // A fresh activity is made for every engine, so no view or SDK state carries over from a
        // previous show through it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(engine.initialize(activity));
        engine.cache(activity);
        // cache may finish later, so show is only tried once isReady holds.
        await(engine::isReady);

        final FrameLayout container = new FrameLayout(activity);
        // Laying the container out gives it a real 480x100 size; an engine that checks the space
        // against its banner size sees this rather than zero.
        container.layout(0, 0, 480, 100);
        assertTrue(engine.show(activity, container, null));
        // show can return true before the banner view is attached, so the test waits for the first
        // child.
        await(() -> container.getChildCount() > 0);
        return container;
    }

    @Test
    public void adMobAddsItsLoadedBanner() throws Exception {
        assertTrue(showOnce(new AdMobBannerProvider()).getChildAt(0) instanceof AdView);
    }

    @Test
    public void adMobRefusesAContainerTooSmallForTheBanner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdMobBannerProvider engine = new AdMobBannerProvider();
        assertTrue(engine.initialize(activity));
        FrameLayout container = new FrameLayout(activity);
        // A 320x50 container is rejected, while the 480x100 one in showOnce is accepted; show must
        // return false and add nothing.
        container.layout(0, 0, 320, 50);
        assertFalse(engine.show(activity, container, null));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void flurryFetchesOnItsThreadAndFillsTheContainer() throws Exception {
        assertEquals(1, showOnce(new FlurryBannerProvider()).getChildCount());
    }

    @Test
    public void seldaNiaSetsItsSdkUpOnceAndAddsItsBanner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server answers requests for this package name; its params URL for the app id from
        // resources is set as the SDK's debug URL, so the SDK's params request reaches it.
        final SeldaNiaServer server = new SeldaNiaServer("com.example.game").start();
        Debug.DEBUGGING_OFF.setDebugUrls(server.paramsUrl(activity.getString(R.string.SeldaNiaAppId)), null, null, null, null);
        Field initialized = SeldaNia.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        // isInitialized is static, so it is cleared through reflection; otherwise an earlier test
        // in the same JVM would make the first initialize below fail as well.
        initialized.set(null, false);
        try {
            SeldaNiaBannerProvider engine = new SeldaNiaBannerProvider();
            assertTrue(engine.initialize(activity));
            assertTrue(engine.isReady());
            // the SDK is set up already: another provider did not do it and stays off
            assertFalse(new SeldaNiaBannerProvider().initialize(activity));

            FrameLayout container = new FrameLayout(activity);
            assertTrue(engine.show(activity, container, null));
            assertTrue(container.getChildAt(0) instanceof WebView);
            // The params request is sent after show returns, so the test waits for the server to
            // count one.
            await(() -> server.count("/params/") > 0);
        } finally {
            // Debug URLs are static; clearing them in finally keeps later tests away from this
            // server once it has stopped.
            Debug.DEBUGGING_OFF.setDebugUrls(null, null, null, null, null);
            server.stop();
        }
    }
}
