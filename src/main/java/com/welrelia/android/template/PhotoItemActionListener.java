/*
 * Handles a photo item in the carousel: centering does nothing, and a click either opens the photo
 * or asks the user to confirm a purchase.
 */
package com.welrelia.android.template;

import com.welrelia.android.antistresslite.R;
import com.welrelia.android.template.carousel.ItemListener;
import com.welrelia.android.template.menu.xml.model.PhotoItem;
import com.welrelia.android.template.menu.xml.model.PurchaseState;

final class PhotoItemActionListener implements ItemListener
{

    @Override
    public final void onCentered()
    {
    }

    @Override
    public final void onClick()
    {
        // Every state other than TO_PURCHASE opens the photo directly.
        if(item.getPurchaseState()!=PurchaseState.TO_PURCHASE)
            activity.openPhotoItem(item);
        else
        {
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.BuyContent));
            // Both dialog listeners receive this listener, which gives them access to the activity
            // and the item.
            builder.setPositiveButton(activity.getString(R.string.BuyYes), new PurchaseConfirmListener(this));
            builder.setNegativeButton(activity.getString(R.string.BuyNo), new PurchaseCancelListener(this));
            // The dialog is built here but shown through runOnUiThread, so the click may arrive on
            // any thread.
            activity.runOnUiThread(new ShowPurchaseDialogRunnable(this, builder));
        }
    }

    final MenuActivity activity;
    final PhotoItem item;

    PhotoItemActionListener(final MenuActivity activity, final PhotoItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }
}
