// Stand-in for the old AdMob SDK's interstitial (obfuscated name i): a(d) loads (see Loader),
// a() tells whether loaded, b() shows the loaded ad, which the listener hears as onPresentScreen
// and then onDismissScreen, on the main thread.
package com.google.ads;

import android.app.Activity;

public final class i implements a_2 {
    private final String unitId;
    private c_2 listener;
    private boolean loaded;

    public i(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    @Override
    public boolean a() {
        return loaded;
    }

    @Override
    public void a(d request) {
        Loader.load(this, unitId, request, listener, new Runnable() {
            public void run() {
                loaded = true;
            }
        });
    }

    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final c_2 l = listener;
        if (l != null) {
            Loader.post(new Runnable() {
                public void run() {
                    l.onPresentScreen(i.this);
                    l.onDismissScreen(i.this);
                }
            });
        }
    }
}
