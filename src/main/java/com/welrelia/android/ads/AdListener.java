package com.welrelia.android.ads;

/**
 * These are per-show callbacks. The listeners here clear their reference after one call, so each
 * fires at most once.
 */
public interface AdListener {
    public void onResult(boolean isClick);

    public void onClosed(boolean success);
}
