/*
 * Click handler that passes the activity's pack file name to the InAppController instance obtained
 * for this activity. It changes no state of its own.
 */
package com.welrelia.android.template;

import android.view.View;

import com.welrelia.android.template.inapp.InAppController;

/**
 * "Buy" on the trial frame: requests this app's pack from the store. The activity learns of the
 * purchase through onPurchasesLoaded.
 */
final class BuyButtonListener implements View.OnClickListener {
    final MoviePlayerActivity activity;

    BuyButtonListener(MoviePlayerActivity moviePlayer) {
        this.activity = moviePlayer;
    }

    @Override
    public final void onClick(View view) {
        InAppController.getInstance(this.activity).consumePurchase(this.activity.getPackFileName());
    }
}
