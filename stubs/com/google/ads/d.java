// Stand-in for the old AdMob SDK's ad request: a(String) adds a test device.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public final class d {
    final Set<String> testDevices = new HashSet<String>();

    public d a(String testDevice) {
        testDevices.add(testDevice);
        return this;
    }
}
