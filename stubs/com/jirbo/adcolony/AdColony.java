// Stand-in for the AdColony SDK's configure call: remembers the app id and zone the video ads
// (AdColonyVideoAd) are loaded for.
package com.jirbo.adcolony;

import android.app.Activity;

public final class AdColony {
    static volatile String appId, zone;

    private AdColony() {
    }

    /**
     * Takes only one zone, whereas the SDK takes several.
     */
    public static void configure(Activity activity, String version, String id, String zoneId) {
        appId = id;
        zone = zoneId;
    }
}
