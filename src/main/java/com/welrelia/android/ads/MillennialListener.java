package com.welrelia.android.ads;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAdView.MMAdListener;

/**
 * Forwards at most one result: an overlay launch reports a click, and a returned ad reports a
 * non-click. Either one clears the listener.
 */
public final class MillennialListener implements MMAdListener {
    private AdListener listener;
    boolean overlayOpened;

    public MillennialListener(final AdListener listener) {
        this.listener = listener;
        overlayOpened = false;
    }

    @Override
    public final void MMAdCachingCompleted(final MMAdView mmAdView, boolean success) {
    }

    @Override
    public final void MMAdClickedToNewBrowser(final MMAdView mmAdView) {
    }

    @Override
    public final void MMAdClickedToOverlay(final MMAdView mmAdView) {
    }

    @Override
    public final void MMAdFailed(final MMAdView mmAdView) {
    }

    @Override
    public final void MMAdOverlayLaunched(final MMAdView mmAdView) {
        if (listener != null) {
            listener.onResult(true);
            listener = null;
        }
    }

    @Override
    public final void MMAdRequestIsCaching(final MMAdView mmAdView) {

    }

    /**
     * Returns without reporting once overlayOpened is true or a result was already sent.
     * overlayOpened is package-visible and is set only to false within this class.
     */
    @Override
    public final void MMAdReturned(final MMAdView mmAdView) {
        if (overlayOpened || listener == null){
            return;
        }
        listener.onResult(false);
        listener = null;
    }
}
