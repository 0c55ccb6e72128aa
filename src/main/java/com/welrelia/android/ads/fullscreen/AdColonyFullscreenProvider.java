/*
 * Plays AdColony video ads through AdEngine: initialize configures the SDK with the app id and
 * zone from string resources, cache creates the video-ad object, isReady checks it, and show plays
 * it with an AdColonyListener forwarding events. cache must run before show, since show uses the
 * object cache creates.
 */
package com.welrelia.android.ads.fullscreen;

import android.app.Activity;
import android.view.ViewGroup;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.welrelia.android.ads.AdEngine;
import com.welrelia.android.ads.AdListener;
import com.welrelia.android.antistresslite.R;

public final class AdColonyFullscreenProvider implements AdEngine {
    
    private AdColonyVideoAd adColony;
    
    @Override
    public final boolean initialize(Activity activity) {
        String id = activity.getString(R.string.AdColonyAppId);
        // An unreplaced template placeholder falls back to the built-in id
        if (id.equals("{AdColonyAppId}")) {
            id = "YOUR_ADCOLONY_APP_ID";
        }
        
        // The zone is read only when an id is present; an empty id skips configure and returns
        // false.
        if (id.length() > 0) {
            String zone = activity.getString(R.string.AdColonyZone);
            if (zone.equals("{AdColonyZone}")) {
                zone = "YOUR_ADCOLONY_ZONE_ID";
            }
            AdColony.configure(activity, "1.0", id, zone);
        }
        else {
            return false;
        }
        
        return true;
    }
    
    @Override
    public final boolean show(Activity activity, ViewGroup adLayout, AdListener listener) {
        adColony.show(new AdColonyListener(this, listener));
        return true;
    }
    
    @Override
    public final void cache(Activity activity) {
        adColony = new AdColonyVideoAd();
    }
    
    @Override
    public final boolean isReady() {
        // Before the first cache the object is null and this returns false, whatever the SDK's
        // static check would say.
        if (adColony != null) {
            return AdColonyVideoAd.isReady();
        }
        return false;
    }
}
