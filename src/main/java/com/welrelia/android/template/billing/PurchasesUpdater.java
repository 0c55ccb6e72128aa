/*
 * Posted to the controller's handler by PurchaseLoader, it adds the ids read from the database to
 * the controller's purchases list. It then hands the whole list to every listener, all on the
 * handler's thread.
 */
package com.welrelia.android.template.billing;

import com.welrelia.android.template.inapp.PurchaseListener;

import java.util.Iterator;
import java.util.Set;

final class PurchasesUpdater implements Runnable {
	final BillingController controller;
	final Set purchases;
	
	PurchasesUpdater(BillingController controller, Set purchases) {
		this.controller = controller;
		this.purchases = purchases;
	}
	
	@Override
	public final void run() {
		this.controller.purchases.addAll(this.purchases);
		
		for (Iterator it=this.controller.listeners.iterator(); it.hasNext();) {
			PurchaseListener listener = (PurchaseListener) it.next();
			listener.onPurchasesLoaded(this.controller.purchases);
		}
	}
}
