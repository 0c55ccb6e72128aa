/*
 * Runs LicenseManager's check for each market name and follows its static licence state from not
 * checked, through in progress, to invalid or valid. setUp resets that state and the cached market
 * name, because both are static and outlive a test. The SlideMe and SocioMall checks are sent to
 * local servers through system properties, which tearDown clears. awaitState polls because the
 * answers arrive on other threads. Other tests cover the mapping from market name to id, the
 * Zirconia listener, and pause clearing only a refusal.
 */
package com.welrelia.android.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calviria.sociomall.MallProvider;
import com.calviria.sociomall.MallTestDevice;
import com.calviria.sociomall.license.MallLicenseServer;
import com.velrivik.license.SlideMeLicenseServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LicenseChecksTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // licenseState is static; without this reset a test would start from the previous test's
        // result.
        LicenseManager.licenseState = LicenseState.LICENSE_STATE_NOT_CHECKED;
        setMarket(null);
    }

    @After
    public void tearDown() {
        // The server properties are cleared even when a test fails, so later checks do not go to a
        // stopped server.
        System.clearProperty("velrivik.server");
        System.clearProperty("sociomall.server");
    }

    /** null makes getMarketId read the shipped "market" asset again. */
    private static void setMarket(String name) throws Exception {
        // The field is private and static, so it is set through reflection; null makes the next
        // getMarketId read the asset again.
        Field field = LicenseManager.class.getDeclaredField("marketName");
        field.setAccessible(true);
        field.set(null, name);
    }

    private static void awaitState(LicenseState expected) throws InterruptedException {
        // Polls at most 200 times 50 ms, about ten seconds, and then asserts, so a state that
        // never arrives fails with the last state seen.
        for (int i = 0; i < 200 && LicenseManager.getLicenseState() != expected; i++)
            Thread.sleep(50);
        assertEquals(expected, LicenseManager.getLicenseState());
    }

    @Test
    public void googlePlayCheckIsRefusedLaterByTheLicenceService() throws Exception {
        LicenseManager.checkLicense(activity);
        // The shipped market is Google Play, whose answer comes later from another thread.
        assertEquals(1, LicenseManager.getMarketId(activity));
        // Right after checkLicense the Google Play state is still not checked, while the SlideMe
        // and SocioMall checks below are already in progress.
        assertEquals(LicenseState.LICENSE_STATE_NOT_CHECKED, LicenseManager.getLicenseState());
        awaitState(LicenseState.LICENSE_STATE_INVALID);
    }

    @Test
    public void slideMeCheckIsRefusedByTheVelriVikServer() throws Exception {
        SlideMeLicenseServer server = new SlideMeLicenseServer();
        try {
            // The property sends the check to the local server, which records the request path it
            // received.
            System.setProperty("velrivik.server", server.url());
            setMarket("slideme");
            LicenseManager.checkLicense(activity);
            assertEquals(LicenseState.LICENSE_STATE_CHECK_IN_PROGRESS, LicenseManager.getLicenseState());
            awaitState(LicenseState.LICENSE_STATE_INVALID);
            assertTrue(server.lastPath, server.lastPath.endsWith("/197antistresslite198"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void sociomallCheckIsRefusedByTheMallServer() throws Exception {
        MallLicenseServer server = new MallLicenseServer();
        try {
            System.setProperty("sociomall.server", server.url());
            // A mall user must be on the device for the check to have a login to send.
            MallTestDevice.installMall(activity, "mall.user");
            setMarket("sociomall");
            LicenseManager.checkLicense(activity);
            assertEquals(LicenseState.LICENSE_STATE_CHECK_IN_PROGRESS, LicenseManager.getLicenseState());
            awaitState(LicenseState.LICENSE_STATE_INVALID);
            assertEquals("/services/myapps", server.lastPath);
            // The check posts the login as form fields "u" and "p" to /services/myapps.
            assertEquals("mall.user", server.lastForm.get("u"));
            assertEquals("secret", server.lastForm.get("p"));
        } finally {
            // The login is cleared in finally, so the next test does not start with this user
            // logged in.
            MallProvider.logIn(null, null);
            server.stop();
        }
    }

    @Test
    public void zirconiaCheckIsRefusedWithoutLicenceFile() throws Exception {
        // Market case 5 is never chosen by getMarketId, so its two calls run here as checkLicense has them.
        LicenseManager.licenseState = LicenseState.LICENSE_STATE_CHECK_IN_PROGRESS;
        // The new LicenseManager plus its listener are what move the state to invalid once the
        // async check finds no licence.
        com.samsung.zirconia.LicenseManager licenseManager = new com.samsung.zirconia.LicenseManager(activity);
        licenseManager.setLicenseCheckListener(new ZirconiaLicenseListener());
        licenseManager.checkLicenseAsync();
        awaitState(LicenseState.LICENSE_STATE_INVALID);
    }

    @Test
    public void marketNamesPickTheCheck() throws Exception {
        String[] names = {"GooglePlay", "slideme", "SocioMall", "amazon", "Nook", "handster", "pocketgear",
                "directDownload", "DirectDownload", "unknown", ""};
        // Ids 1, 3 and 4 are for Google Play, SlideMe and SocioMall; every other name, including
        // unknown and empty, gets 2. "SocioMall" gets 4 like the "sociomall" used above, and both
        // spellings of directDownload get 2.
        int[] ids = {1, 3, 4, 2, 2, 2, 2, 2, 2, 2, 2};
        for (int i = 0; i < names.length; i++) {
            setMarket(names[i]);
            assertEquals(names[i], ids[i], LicenseManager.getMarketId(activity));
        }
        // Markets without a check are valid at once.
        setMarket("nook");
        LicenseManager.checkLicense(activity);
        // Id 2 means no check, so the state becomes valid before checkLicense returns.
        assertEquals(LicenseState.LICENSE_STATE_VALID, LicenseManager.getLicenseState());
    }

    @Test
    public void pauseClearsOnlyARefusal() {
        // A market callback error sets the state to invalid directly.
        new MarketLicenseCallback().applicationError(3);
        assertEquals(LicenseState.LICENSE_STATE_INVALID, LicenseManager.getLicenseState());
        LicenseManager.pause();
        assertEquals(LicenseState.LICENSE_STATE_NOT_CHECKED, LicenseManager.getLicenseState());
        // An in-progress or valid state survives pause; only invalid goes back to not checked, so
        // the check can run again.
        for (LicenseState kept : new LicenseState[] {LicenseState.LICENSE_STATE_CHECK_IN_PROGRESS, LicenseState.LICENSE_STATE_VALID}) {
            LicenseManager.licenseState = kept;
            LicenseManager.pause();
            assertEquals(kept, LicenseManager.getLicenseState());
        }
    }
}
