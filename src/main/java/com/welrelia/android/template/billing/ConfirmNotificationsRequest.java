/*
 * Sends a CONFIRM_NOTIFICATIONS request carrying the given notification ids through the static
 * market service binding. It passes the reply to handleResponse and returns the reply's
 * REQUEST_ID, or -1 when that is absent.
 */
package com.welrelia.android.template.billing;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsRequest extends BillingRequest {
	final BillingService billingService;
	final String[] notifyIds;
	
	public ConfirmNotificationsRequest(BillingService billingService, int startId, String[] notifyIds) {
		super(billingService, startId);
		this.billingService = billingService;
		this.notifyIds = notifyIds;
	}
	
	@Override
	protected final long send() throws RemoteException {
		Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", this.notifyIds);
		// This is a synchronous remote call, and a RemoteException propagates to the caller of
		// send.
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		handleResponse(response);
		return response.getLong("REQUEST_ID", BillingConstants.unknownRequestId);
	}
}
