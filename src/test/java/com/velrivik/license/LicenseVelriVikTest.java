/*
 * Tests LicenseManager, built with a fixed name, a fixed app id and the Robolectric application.
 * One test sets the velrivik.server system property to a local license server and checks the fetch
 * request's path and User-Agent. The other passes license bytes straight to loadLicense and checks
 * how non-matching entries, a line without a separator and empty input are handled.
 */
package com.velrivik.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LicenseVelriVikTest {
    private LicenseManager licenses;

    @Before
    public void setUp() {
        licenses = new LicenseManager("License", "197app198", RuntimeEnvironment.getApplication());
    }

    @Test
    public void fetchAsksForThisDeviceAndIdAndGetsNoEntry() throws Exception {
        SlideMeLicenseServer server = new SlideMeLicenseServer();
        try {
            // The property sends fetches to the local server; it is cleared in finally so later
            // tests are unaffected.
            System.setProperty("velrivik.server", server.url());
            // The server holds no entry for this request, so the result is an empty array.
            assertEquals(0, licenses.fetchLicense().length);
            // The path is a version prefix, a per-device segment and the app id.
            assertTrue(server.lastPath, server.lastPath.matches("/velrivik2/[^/]+/197app198"));
            assertEquals("VelriVik2", server.lastUserAgent);
        } finally {
            System.clearProperty("velrivik.server");
            server.stop();
        }
    }

    @Test
    public void licenceDataIsParsedAsKeyValueLines() throws Exception {
        // Entries of other apps or devices do not match this id.
        licenses.loadLicense("0123456789abcdef0123456789abcdef:granted\nkey:a:b\n".getBytes("UTF-8"));
        // Neither line's key matches this app and device, so there is no entry.
        assertNull(licenses.getEntry());
        try {
            // A line with no colon is rejected with an Error rather than an exception.
            licenses.loadLicense("no separator".getBytes("UTF-8"));
            fail();
        } catch (Error e) {
            assertEquals("Altered license data.", e.getMessage());
        }
        try {
            // Empty data is rejected with an IllegalArgumentException.
            licenses.loadLicense(new byte[0]);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid license", e.getMessage());
        }
    }
}
