package com.welrelia.android.template;

import android.view.View;

/**
 * Switches the WebView between VISIBLE and INVISIBLE. GONE is left as is, so a gone
 * view is never brought back here.
 */
final class PhotoToggleListener implements View.OnClickListener {
    final PhotoPanel panel;

    PhotoToggleListener(PhotoPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.panel.webView.getVisibility()) {
            case View.VISIBLE:
                this.panel.webView.setVisibility(View.INVISIBLE);
                return;
            case View.INVISIBLE:
                this.panel.webView.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }
}
