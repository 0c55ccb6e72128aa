// Stand-in for the AdColony SDK's video listener: a() when the video starts, b() when it ends.
package com.jirbo.adcolony;

public interface m {
    void a();

    void b();
}
