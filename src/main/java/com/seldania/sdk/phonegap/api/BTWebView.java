/*
 * A web view that calls its delegate's onWebViewFirstShown exactly once. That happens the first
 * time a change to its own, an ancestor's or its window's visibility finds isShown() true.
 */
package com.seldania.sdk.phonegap.api;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * The SDK's web view. The first time it is on screen (in a window, and it and all its
 * ancestors visible) it tells its delegate, which then shows the ad page.
 */
public class BTWebView extends WebView {
    private final BTWebViewDelegate delegate;
    /**
     * Set before the delegate is called, so a visibility change triggered from inside the callback
     * cannot notify a second time. It is never reset.
     */
    private boolean hasBeenShown;

    public BTWebView(final Activity activity, final BTWebViewDelegate delegate) {
        super(activity);
        this.delegate = delegate;
    }

    private void checkFirstShown() {
        if (!hasBeenShown && isShown()) {
            hasBeenShown = true;
            delegate.onWebViewFirstShown(this);
        }
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Both hooks run the same check because being shown depends on the view, its ancestors and
        // its window; whichever change completes that state triggers the notice.
        checkFirstShown();
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        checkFirstShown();
    }
}
