package com.welrelia.android.ads;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * If initialize returns false, the engine is dropped. If show returns true, the ad was displayed
 * and the search for an engine stops.
 */
public interface AdEngine {
    public boolean initialize(Activity parentActivity);

    public boolean show(Activity parentActivity, ViewGroup view, AdListener listener);

    public void cache(Activity parentActivity);

    public boolean isReady();
}
