// Stand-in for the Chartboost SDK's delegate: shouldDisplayInterstitial() is asked on the main
// thread before a cached interstitial is displayed; returning false keeps it from showing.
package com.chartboost.sdk;

public abstract class ChartBoostDelegate {
    public boolean shouldDisplayInterstitial() {
        return true;
    }
}
