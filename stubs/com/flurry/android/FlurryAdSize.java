// Stand-in for the Flurry SDK's ad sizes: the two placements the app asks for.
package com.flurry.android;

public enum FlurryAdSize {
    BANNER_BOTTOM,
    FULLSCREEN
}
