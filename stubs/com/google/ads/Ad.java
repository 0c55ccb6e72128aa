// Stand-in for the old AdMob SDK's ad interface: what AdView and the InterstitialAd share, and
// what listener callbacks name.
package com.google.ads;

public interface Ad {
    /** Whether a loaded ad is waiting to be shown. */
    boolean isReady();

    /** Loads an ad for the request. */
    void loadAd(AdRequest request);
}
