package com.welrelia.android.template;

import android.view.View;

/**
 * Switches the WebView between VISIBLE (0) and INVISIBLE (4). GONE (8) is left as is, so a gone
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
            case 0:
                this.panel.webView.setVisibility(4);
                return;
            case 4:
                this.panel.webView.setVisibility(0);
                return;
            default:
                return;
        }
    }
}
