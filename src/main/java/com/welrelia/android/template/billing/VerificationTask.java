/*
 * Runnable that BillingDispatcher starts on its own thread. It checks one signed purchase with a
 * Verifier, closes the Verifier, then passes the resulting index to the dispatcher's listener if
 * one is set.
 */
package com.welrelia.android.template.billing;

import android.content.Context;

final class VerificationTask implements Runnable {
	final String signedData, productId, userData;
	final PurchaseState callback;
	final Context context;
	final long nonce;

	VerificationTask(Context context, String signedData, String productId, PurchaseState callback, long nonce, String userData) {
		this.context = context;
		this.signedData = signedData;
		this.productId = productId;
		this.callback = callback;
		this.nonce = nonce;
		this.userData = userData;
	}

	@Override
	public final void run() {
		Verifier pv = new Verifier(context);
		int index = pv.verify(signedData, productId, callback, nonce, userData);
		pv.close();

		// Holding the class lock stops setListener from swapping the listener between the null
		// check and the call.
		synchronized (BillingDispatcher.class) {
			if (BillingDispatcher.listener != null) {
				BillingDispatcher.listener.notifyPurchaseState(callback, productId, index, nonce, userData);
			}
		}
	}
}
