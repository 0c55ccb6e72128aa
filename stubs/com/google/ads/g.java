// Stand-in for the old AdMob SDK's ad sizes: g.b is the 320x50 banner.
package com.google.ads;

public final class g {
    public static final g b = new g(320, 50);

    final int width, height;

    public g(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
