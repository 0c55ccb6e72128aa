// Stand-in for the Chartboost SDK's shared object (obfuscated name n), no network: a(String) and
// b(String) take the app id and signature, d() starts the session (both must be set), f() caches
// an interstitial, g() tells whether one is cached, e() shows it after asking the delegate.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class n {
    private static n shared;
    private String appId, signature;
    private boolean started, cached;
    private q delegate;

    private n() {
    }

    public static synchronized n a(Context context) {
        if (shared == null) {
            shared = new n();
        }
        return shared;
    }

    public void a(String id) {
        appId = id;
    }

    public void b(String sig) {
        signature = sig;
    }

    public void d() {
        if (appId == null || appId.length() == 0 || signature == null || signature.length() == 0) {
            throw new IllegalStateException("app id and signature must be set first");
        }
        started = true;
    }

    public void a(q delegate) {
        this.delegate = delegate;
    }

    public void f() {
        if (started) {
            cached = true;
        }
    }

    public boolean g() {
        return cached;
    }

    public void e() {
        if (!cached) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (cached && (delegate == null || delegate.a())) {
                    cached = false;
                }
            }
        });
    }
}
