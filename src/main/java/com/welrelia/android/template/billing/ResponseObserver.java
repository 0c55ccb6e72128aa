/*
 * Base for billing callbacks. It delivers purchase-state changes on a given Handler's thread. It
 * starts purchase pending intents through the context's startIntentSender, found once by
 * reflection, or through PendingIntent.send when that method is missing.
 */
package com.welrelia.android.template.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class ResponseObserver {
	/**
	 * Exact signature startIntentSender(IntentSender, Intent, int, int, int); Integer.TYPE matches
	 * primitive int parameters.
	 */
	private static final Class[] startIntentSenderParams = new Class[]{ IntentSender.class, Intent.class, Integer.TYPE, Integer.TYPE, Integer.TYPE };
	
	/**
	 * Reused on every startIntent call, so calls must not overlap.
	 */
	private Object[] args = new Object[5];
	private final Context context;
	private final Handler handler;
	private Method startIntentSenderMethod;
	
	public ResponseObserver(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		try {
			// getMethod finds only public methods of the context's runtime class or its
			// supertypes; a null result selects the PendingIntent.send path.
			this.startIntentSenderMethod = this.context.getClass().getMethod("startIntentSender", ResponseObserver.startIntentSenderParams);
		} catch (SecurityException sex) {
			this.startIntentSenderMethod = null;
		} catch (NoSuchMethodException nsmex) {
			this.startIntentSenderMethod = null;
		}
	}
	
	final void startIntent(final PendingIntent pendingIntent, final Intent intent) {
		if (this.startIntentSenderMethod != null) {
			try {
				this.args[0] = pendingIntent.getIntentSender();
				this.args[1] = intent;
				// Flags mask, flag values and extra flags are all zero.
				this.args[2] = Integer.valueOf(0);
				this.args[3] = Integer.valueOf(0);
				this.args[4] = Integer.valueOf(0);
				this.startIntentSenderMethod.invoke(this.context, this.args);
			} catch (Exception e) {
				Log.e("PurchaseObserver", "error starting activity", e);
			}
		} else {
			try {
				pendingIntent.send(this.context, 0, intent);
			} catch (PendingIntent.CanceledException cex) {
				Log.e("PurchaseObserver", "error starting activity", cex);
			}
		}
	}
	
	public abstract void onRequestPurchaseResponse(RequestResponse response, ResponseCode responseCode);

	public abstract void onPurchaseStateChanged(PurchaseState purchaseState, String productId);

	final void notifyPurchaseState(PurchaseState purchaseState, String productId, int quantity,  long purchaseTime, String orderId) {
		// Posting moves the callback off the caller's thread; quantity and orderId travel as the
		// notifier's flags and detail.
		this.handler.post(new PurchaseStateNotifier(this, purchaseState, productId, quantity, purchaseTime, orderId));
	}
}
