// Stand-in for the old AdMob SDK's error codes, handed to c_2.onFailedToReceiveAd.
package com.google.ads;

public enum e {
    INVALID_REQUEST
}
