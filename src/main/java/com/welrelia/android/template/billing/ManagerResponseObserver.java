/*
 * Response observer that BillingController registers; it records purchases into the controller's
 * list and tells the controller's listeners.
 */
package com.welrelia.android.template.billing;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.welrelia.android.template.inapp.PurchaseListener;

import java.util.Iterator;

final class ManagerResponseObserver extends ResponseObserver {
	final BillingController manager;
	
	public ManagerResponseObserver(BillingController manager, Context context, Handler handler) {
		super(context, handler);
		this.manager = manager;
	}
	
	@Override
	public final void onRequestPurchaseResponse(RequestResponse response, ResponseCode responseCode) {
		// Only logs; purchases take effect through onPurchaseStateChanged.
		Log.v("BILLING", "onRequestPurchaseResponse : "+response.productId+" "+responseCode.name());
		
	}
	
	@Override
	public final void onPurchaseStateChanged(PurchaseState state, String productId) {
		Log.v("BILLING", "onPurchaseStateChange : "+productId);
		// Only PURCHASED changes anything. CANCELED and REFUNDED are logged but do not remove the
		// id, and a repeated purchase adds the id again.
		if (state == PurchaseState.PURCHASED) {
			this.manager.purchases.add(productId);
			
			//Уведомляем всех слушателей
			for (Iterator it=this.manager.listeners.iterator();it.hasNext();) {
				// Each listener gets the whole shared list, not just the new id.
				PurchaseListener listener = (PurchaseListener) it.next();
				//После обновления отправляем сигнал об обновлении покупок
				listener.onPurchasesLoaded(this.manager.purchases);
			}
		}
	}
}
