/*
 * Bridges AdColony video callbacks to the app's AdListener, passing true on both start and finish;
 * a null listener makes both callbacks do nothing. AdColonyFullscreenProvider.show creates one per
 * playback.
 */
package com.welrelia.android.ads.fullscreen;

import com.jirbo.adcolony.AdColonyVideoListener;
import com.welrelia.android.ads.AdListener;

final class AdColonyListener implements AdColonyVideoListener {
    
    final AdColonyFullscreenProvider owner;
    final AdListener listener;
    
    AdColonyListener(AdColonyFullscreenProvider owner, AdListener listener) {
        this.owner = owner;
        this.listener = listener;
    }
    
    @Override
    public final void onAdColonyVideoStarted() {
        if (listener != null) {
            listener.onResult(true);
        }
        
    }
    
    @Override
    public final void onAdColonyVideoFinished() {
        if (listener != null) {
            listener.onClosed(true);
        }
    }
}
