/*
 * Runnable that ResponseObserver.notifyPurchaseState posts to its handler, so
 * onPurchaseStateChanged runs on the handler's thread. Of the stored values, run passes on only
 * the state and the product id.
 */
package com.welrelia.android.template.billing;

final class PurchaseStateNotifier implements Runnable {
	final ResponseObserver observer;
	final PurchaseState state;
	final String productId;
	final int flags;
	final long time;
	final String detail;
	
	PurchaseStateNotifier(ResponseObserver observer, PurchaseState state, String productId, int flags, long time, String detail) {
		this.observer = observer;
		this.state = state;
		this.productId = productId;
		this.flags = flags;
		this.time = time;
		this.detail = detail;
	}
	
	@Override
	public final void run() {
		this.observer.onPurchaseStateChanged(this.state, this.productId);
	}
}
