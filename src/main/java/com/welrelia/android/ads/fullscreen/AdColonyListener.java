package com.welrelia.android.ads.fullscreen;

import com.jirbo.adcolony.m;
import com.welrelia.android.ads.AdListener;

/**
 * Forwards SDK callbacks to the AdListener, passing true to both onResult and onClosed; with a
 * null listener they are ignored.
 */
final class AdColonyListener implements m {
    
    final AdColonyFullscreenProvider owner;
    final AdListener listener;
    
    AdColonyListener(AdColonyFullscreenProvider owner, AdListener listener) {
        this.owner = owner;
        this.listener = listener;
    }
    
    @Override
    public final void a() {
        if (listener != null) {
            listener.onResult(true);
        }
        
    }
    
    @Override
    public final void b() {
        if (listener != null) {
            listener.onClosed(true);
        }
    }
}
