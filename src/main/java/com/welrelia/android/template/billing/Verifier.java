/*
 * Wraps one PurchaseDatabase opened at construction. verify only records the order and returns the
 * recomputed owned count, and close must be called to release the database.
 */
package com.welrelia.android.template.billing;

import android.content.Context;

/**
 * Records the store's orders in the purchase database.
 */
final class Verifier {
	private final PurchaseDatabase database;
	
	Verifier(Context context) {
		this.database = new PurchaseDatabase(context);
	}
	
	/** Records the order; returns how many of productId are owned now. */
	final int verify(String orderId, String productId, PurchaseState state, long purchaseTime, String developerPayload) {
		return this.database.updatePurchase(orderId, productId, state, purchaseTime, developerPayload);
	}
	
	final void close() {
		this.database.close();
	}
}
