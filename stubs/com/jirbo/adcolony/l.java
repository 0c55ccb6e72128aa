// Stand-in for the AdColony SDK's video ad (obfuscated name l), no network: a new l loads the
// configured zone's video, static a() tells whether it is ready, a(m) plays it, which the
// listener hears as a() then b() on the main thread.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public final class l {
    private static boolean ready;

    public l() {
        String zone = a_2.zone;
        if (zone != null && zone.length() > 0) {
            synchronized (l.class) {
                ready = true;
            }
        }
    }

    public static synchronized boolean a() {
        return ready;
    }

    public void a(final m listener) {
        synchronized (l.class) {
            if (!ready) {
                return;
            }
            ready = false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.a();
                listener.b();
            }
        });
    }
}
