// Stand-in for the Flurry SDK's ad listener: the callbacks FlurryAgent's ad calls deliver.
package com.flurry.android;

public interface FlurryAdListener {
    void onAdClosed(String adSpace);

    void onApplicationExit(String adSpace);

    void onRenderFailed(String adSpace);

    boolean shouldDisplayAd(String adSpace, FlurryAdType type);

    void spaceDidFailToReceiveAd(String adSpace);

    void spaceDidReceiveAd(String adSpace);
}
