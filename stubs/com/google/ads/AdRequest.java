// Stand-in for the old AdMob SDK's ad request: addTestDevice(String) adds a test device; its
// ErrorCode values are handed to AdListener.onFailedToReceiveAd.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
    final Set<String> testDevices = new HashSet<String>();

    public AdRequest addTestDevice(String testDevice) {
        testDevices.add(testDevice);
        return this;
    }

    public enum ErrorCode {
        INVALID_REQUEST
    }
}
