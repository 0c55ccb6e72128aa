/*
 * Static hub between the billing code and a single ResponseObserver. Intent launches and purchase
 * responses go to the current listener and are dropped when none is set. Purchase verification
 * runs on a new thread, and VerificationTask reports its result through the same listener.
 */
package com.welrelia.android.template.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class BillingDispatcher
{
	static ResponseObserver listener = null;

	public static void handleResponseIntent(final PendingIntent pendingIntent, final Intent intent)
	{
		if (listener != null)
			listener.startIntent(pendingIntent, intent);
	}

	public static void verifyPurchaseAsync(Context context, PurchaseState callback, String productId, String signedData, long purchaseTime, String developerPayload)
	{
		// Run verification asynchronously
		new Thread(new VerificationTask(context, signedData, productId, callback, purchaseTime, developerPayload)).start();
	}

	public static void handlePurchaseResponse(RequestResponse response, ResponseCode responseCode)
	{
		if (listener != null)
			listener.onRequestPurchaseResponse(response, responseCode);
	}

	/**
	 * Synchronized on the class, the same lock VerificationTask holds while it reads and calls the
	 * listener.
	 */
	public static synchronized void setListener(ResponseObserver listener)
	{
		BillingDispatcher.listener = listener;
	}
}
