// Stand-in for the AdColony SDK's configure call (obfuscated name a_2, as the callers write it):
// remembers the app id and zone the video ads (l) are loaded for.
package com.jirbo.adcolony;

import android.app.Activity;

public final class a_2 {
    static volatile String appId, zone;

    private a_2() {
    }

    public static void a(Activity activity, String version, String id, String zoneId) {
        appId = id;
        zone = zoneId;
    }
}
