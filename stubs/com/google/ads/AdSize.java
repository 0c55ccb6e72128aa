// Stand-in for the old AdMob SDK's ad sizes: AdSize.BANNER is the 320x50 banner.
package com.google.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
