// Stand-in for the old AdMob SDK's ad interface (obfuscated name a_2, as the callers write it):
// what AdView and the interstitial i share, and what listener callbacks name.
package com.google.ads;

public interface a_2 {
    /** Whether a loaded ad is waiting to be shown. */
    boolean a();

    /** Loads an ad for the request. */
    void a(d request);
}
