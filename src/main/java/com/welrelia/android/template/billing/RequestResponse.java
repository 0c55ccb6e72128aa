/*
 * Sends REQUEST_PURCHASE for one product with the caller's developer payload. It then reads the
 * store's immediate answer and starts the checkout from the returned PURCHASE_INTENT through
 * BillingDispatcher.handleResponseIntent. The final result code goes to
 * BillingDispatcher.handlePurchaseResponse together with this request, whether it comes from a
 * refused immediate answer or from a later RESPONSE_CODE broadcast.
 */
package com.welrelia.android.template.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * REQUEST_PURCHASE of one product: the store's checkout (PURCHASE_INTENT) is launched through
 * BillingDispatcher, and the result code is handed to BillingDispatcher.handlePurchaseResponse.
 */
public final class RequestResponse extends BillingRequest {
	public final String productId;
	final String developerPayload;
	
	RequestResponse(BillingService billingService, int startId, String productId, String developerPayload) {
		super(billingService, startId);
		this.productId = productId;
		this.developerPayload = developerPayload;
	}
	
	@Override
	protected final long send() throws RemoteException {
		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", this.productId);
		request.putString("DEVELOPER_PAYLOAD", this.developerPayload);
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		// A refusal is reported to BillingDispatcher here, before the intent is checked.
		handleResponse(response);
		PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		// Without an intent there is no checkout to launch, and the store's REQUEST_ID is not read
		// in this case.
		if (pendingIntent == null) {
			Log.e("BILLING", "no purchase intent for " + this.productId);
			return BillingConstants.unknownRequestId;
		}
		BillingDispatcher.handleResponseIntent(pendingIntent, new Intent());
		return response.getLong("REQUEST_ID", BillingConstants.unknownRequestId);
	}
	
	@Override
	protected final void responseCodeReceived(ResponseCode responseCode) {
		BillingDispatcher.handlePurchaseResponse(this, responseCode);
	}
}
