/*
 * Click listener for the negative button of the photo purchase dialog. It dismisses the dialog and
 * touches neither the item nor its owner.
 */
package com.welrelia.android.template;

import android.content.DialogInterface;

/**
 * "No" of the photo purchase question: only closes the question.
 */
final class PurchaseCancelListener implements DialogInterface.OnClickListener {
    final PhotoItemActionListener owner;

    PurchaseCancelListener(PhotoItemActionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
