/*
 * Looks up optional boolean setters on WebSettings once in checkCompatibility and caches them in
 * static fields. The public setters call a cached method if one was found and otherwise do
 * nothing. checkCompatibility must run first, or every reflective call is skipped without notice.
 */
package com.seldania.sdk.phonegap.api;

import android.webkit.WebSettings;

import com.seldania.sdk.util.BtLog;

import java.lang.reflect.Method;

/**
 * WebSettings calls that not every Android version has, made through reflection when the
 * method exists (checkCompatibility() looks them up).
 */
public class WebViewReflect {
    private static final String TAG = "WebViewReflect";
    private static Method setDomStorageEnabled;
    private static Method setGeolocationEnabled;

    public static void checkCompatibility() {
        setDomStorageEnabled = find("setDomStorageEnabled");
        setGeolocationEnabled = find("setGeolocationEnabled");
    }

    /**
     * Only a public method taking exactly one boolean matches. A missing one is logged at debug
     * level and recorded as null.
     */
    private static Method find(final String name) {
        try {
            return WebSettings.class.getMethod(name, boolean.class);
        } catch (final NoSuchMethodException e) {
            BtLog.d(TAG, "WebSettings.%s is not available", name);
            return null;
        }
    }

    private static void invoke(final Method method, final WebSettings settings, final boolean value) {
        if (method != null) {
            try {
                // Any failure during the call, including an exception thrown by the setter itself,
                // is logged as a warning and swallowed, so callers never see it.
                method.invoke(settings, value);
            } catch (final Exception e) {
                BtLog.w(TAG, "Unable to call WebSettings.%s", method.getName(), e);
            }
        }
    }

    public static void setDomStorage(final WebSettings settings) {
        invoke(setDomStorageEnabled, settings, true);
    }

    public static void setGeolocationEnabled(final WebSettings settings, final boolean enabled) {
        invoke(setGeolocationEnabled, settings, enabled);
    }

    public static void setCachingDisabled(final WebSettings settings) {
        // Called directly, without reflection; LOAD_NO_CACHE makes the view skip its cache and
        // load from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
