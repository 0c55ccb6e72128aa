/*
 * Click listener for the positive button of the photo purchase dialog. It calls buy on the item
 * held by its PhotoItemActionListener, whichever button index it is given.
 */
package com.welrelia.android.template;

import android.content.DialogInterface;

/**
 * "Yes" of the photo purchase question: requests the item's purchase.
 */
final class PurchaseConfirmListener implements DialogInterface.OnClickListener {
    final PhotoItemActionListener owner;

    PurchaseConfirmListener(PhotoItemActionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.item.buy();
    }
}
