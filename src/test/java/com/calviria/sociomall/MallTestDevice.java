/*
 * Registers the Mall package with the shadow package manager and creates MallProvider under both
 * the credentials and license authorities. It then clears any release id and logs in the given
 * user. A null user leaves the Mall installed but logged out. Callers reset the login in their
 * cleanup.
 */
package com.calviria.sociomall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;

/** Puts the Mall app (its package and the stand-ins of its two providers) on the test device. */
public final class MallTestDevice {
    public static void installMall(Context context, String user) throws Exception {
        PackageInfo mall = new PackageInfo();
        mall.packageName = "com.calviria.sociomall";
        mall.applicationInfo = new ApplicationInfo();
        mall.applicationInfo.packageName = mall.packageName;
        shadowOf(context.getPackageManager()).installPackage(mall);
        Robolectric.setupContentProvider(MallProvider.class, "com.calviria.sociomall.credentials");
        Robolectric.setupContentProvider(MallProvider.class, "com.calviria.sociomall.license");
        MallProvider.setReleaseId(null);
        MallProvider.logIn(user, "secret");
    }
}
