/*
 * Robolectric tests of three license parts. ApplicationListParser must read the applications field
 * as an array or as a single object. LicenseVerifier must send a known release id to the license
 * endpoint. LicenseController must remove the stored user when a licenseVoids broadcast names this
 * package.
 */
package com.calviria.sociomall.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.license.LicenseInfo;

import com.calviria.sociomall.MallProvider;
import com.calviria.sociomall.MallTestDevice;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LicenseMallTest {

    @Test
    public void applicationListsParseAsArrayOrSingleObject() throws Exception {
        // The second entry has no versionCode and no releaseId and still parses; only its package
        // name is checked.
        List<LicenseInfo> apps = ApplicationListParser.parseApplications(
                "{\"applications\":[{\"releaseId\":7,\"packageName\":\"a.b\",\"versionCode\":3},{\"packageName\":\"c.d\"}]}");
        assertEquals(2, apps.size());
        assertEquals("a.b", apps.get(0).value);
        assertEquals(3, apps.get(0).code);
        assertEquals("c.d", apps.get(1).value);
        // A single object instead of an array gives a one-element list, and a missing applications
        // key gives an empty list.
        apps = ApplicationListParser.parseApplications("{\"applications\":{\"packageName\":\"e.f\",\"versionCode\":9}}");
        assertEquals(1, apps.size());
        assertEquals(9, apps.get(0).code);
        assertTrue(ApplicationListParser.parseApplications("{}").isEmpty());
    }

    @Test
    public void knownReleaseIsAskedAtTheLicenceEndpointAndRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MallLicenseServer server = new MallLicenseServer();
        try {
            // Set inside try, so finally clears it, logs out and stops the server even when an
            // assertion fails.
            System.setProperty("sociomall.server", server.url());
            MallTestDevice.installMall(app, "mall.user");
            // With a release id set, verify must post to /services/license, sending the id as
            // contentId along with apiVersion 1.1 and BASIC auth, and return false. With no
            // release id, LicenseCheckTaskTest ends at /services/myapps instead.
            MallProvider.setReleaseId("r42");
            assertFalse(LicenseVerifier.getInstance().verify(app));
            assertEquals("/services/license", server.lastPath);
            assertEquals("r42", server.lastForm.get("contentId"));
            assertEquals("1.1", server.lastForm.get("apiVersion"));
            assertEquals("BASIC", server.lastForm.get("authType"));
        } finally {
            System.clearProperty("sociomall.server");
            MallProvider.logIn(null, null);
            server.stop();
        }
    }

    @Test
    public void licenseVoidsBroadcastDropsTheStoredUserOfListedPackages() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // The preferences file is named by a fixed prefix plus the package name, and it stores the
        // user under the package name as key.
        SharedPreferences prefs = app.getSharedPreferences("soc.io_mall_auth_prefs" + pkg, Context.MODE_PRIVATE);
        prefs.edit().putString(pkg, "mall.user").commit();
        Intent intent = new Intent(pkg + ".LICENSE_CONTROL");
        // The part after @ names a different package here, so the stored user must survive the
        // broadcast.
        intent.putExtra("licenseVoids", "other.app@x.y");
        new LicenseController().onReceive(app, intent);
        assertEquals("mall.user", prefs.getString(pkg, null));
        // Once the part after @ is this package, the stored user's key must be removed.
        intent.putExtra("licenseVoids", "other.app@" + pkg);
        new LicenseController().onReceive(app, intent);
        assertFalse(prefs.contains(pkg));
    }
}
