/*
 * Forwards every broadcast it receives to a new BillingService attached to the application
 * context, passing startId -1 because no service start is involved.
 */
package com.welrelia.android.template.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's broadcasts (RESPONSE_CODE, IN_APP_NOTIFY, PURCHASE_STATE_CHANGED) and hands
 * them to a BillingService on the application context.
 */
public class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BillingService billingService = new BillingService();
		// A receiver's own context may not bind services, so the application context becomes the
		// service's base context.
		billingService.setContext(context.getApplicationContext());
		billingService.handleCommand(intent, -1);
	}
}
