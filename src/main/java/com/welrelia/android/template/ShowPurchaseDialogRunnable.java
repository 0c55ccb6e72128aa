/*
 * Runnable that displays a dialog from a prepared AlertDialog.Builder. Every run creates and shows
 * a new dialog from the same builder.
 */
package com.welrelia.android.template;

import android.app.AlertDialog;

/**
 * Shows the photo purchase question; posted to the UI thread.
 */
final class ShowPurchaseDialogRunnable implements Runnable {
    final PhotoItemActionListener owner;
    final AlertDialog.Builder builder;

    ShowPurchaseDialogRunnable(PhotoItemActionListener owner, AlertDialog.Builder builder) {
        this.owner = owner;
        this.builder = builder;
    }

    @Override
    public final void run() {
        this.builder.show();
    }
}
