/*
 * Base of the store requests. runRequest either sends at once through the shared marketService, or
 * starts a bind and parks the request in the static pending queue, which onServiceConnected drains
 * through runIfConnected. send builds its Bundle with makeRequestBundle, calls the store and
 * returns the store's request id. A non-negative id files the request in sentRequests, where
 * handleCommand finds it when the RESPONSE_CODE broadcast arrives.
 */
package com.welrelia.android.template.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * One request to the store's billing service. Runs at once when the service is bound, otherwise
 * waits in BillingService until the binding is made. A request the store accepted waits, under
 * its request id, for the store's RESPONSE_CODE broadcast.
 */
abstract class BillingRequest {
	final BillingService billingService;
	
	/** id of the service start that made the request, -1 when none */
	final int startId;
	
	BillingRequest(BillingService billingService, int startId) {
		this.billingService = billingService;
		this.startId = startId;
	}
	
	/** Sends now or after binding; false when the store's service cannot be bound. */
	final boolean runRequest() {
		if (runIfConnected())
			return true;
		// The request is queued only when the bind call succeeded; if binding fails, it is neither
		// sent nor kept.
		if (this.billingService.bindToMarketBillingService()) {
			BillingService.pendingRequests.add(this);
			return true;
		}
		return false;
	}
	
	final boolean runIfConnected() {
		if (BillingService.marketService == null)
			return false;
		try {
			long requestId = send();
			// Negative ids are not stored, so such a request can never be matched to a later
			// RESPONSE_CODE broadcast.
			if (requestId >= 0)
				BillingService.sentRequests.put(Long.valueOf(requestId), this);
			return true;
		} catch (RemoteException e) {
			Log.w("BILLING", "billing service crashed", e);
			// Clearing the shared binding makes the next caller bind again. Within runRequest, the
			// false return leads to a bind and a queued retry of this same request; during the
			// drain in onServiceConnected, the request is only logged as dropped.
			BillingService.marketService = null;
			return false;
		}
	}
	
	protected Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		// Every request carries API_VERSION 1 and the package name; subclasses add their own keys
		// after this.
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", this.billingService.getPackageName());
		return request;
	}
	
	/** The store's immediate answer; a request it refused gets no RESPONSE_CODE broadcast. */
	protected void handleResponse(Bundle response) {
		// A missing RESPONSE_CODE key reads as RESULT_ERROR's ordinal, so an empty answer counts
		// as an error and responseCodeReceived runs at once.
		ResponseCode code = ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal()));
		Log.v("BILLING", getClass().getSimpleName() + " answered " + code.name());
		if (code != ResponseCode.RESULT_OK)
			responseCodeReceived(code);
	}
	
	/** The request's final result code. */
	protected void responseCodeReceived(ResponseCode responseCode) {
	}
	
	/** Sends the request; returns the store's request id or BillingConstants.unknownRequestId. */
	protected abstract long send() throws RemoteException;
}
