// Stand-in for the Chartboost SDK's delegate (obfuscated name q): a() is asked on the main thread
// before a cached interstitial is displayed; returning false keeps it from showing.
package com.chartboost.sdk;

public abstract class q {
    public boolean a() {
        return true;
    }
}
