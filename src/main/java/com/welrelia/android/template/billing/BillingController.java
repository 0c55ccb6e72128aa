/*
 * Single shared purchase manager. It wires a Handler, a response observer, the billing service and
 * the purchase database, then loads stored purchases on a background thread. The purchases list
 * and registered listeners are updated through the handler, both from that load and from later
 * purchase-state callbacks.
 */
package com.welrelia.android.template.billing;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.welrelia.android.template.inapp.PurchaseListener;

import java.util.ArrayList;
import java.util.List;

public final class BillingController {
	private static BillingController instance;
	
	private Context context;
	
	/** список купленных товаров */
	List purchases;
	
	/** список слушателей покупок */
	List listeners;
	
	/**	Обработчик сообщений */
	Handler handler;
	
	/** текущий наблюдатель ответов */
	private ManagerResponseObserver observer;
	
	/** Биллинг сервис */
	private BillingService billingService;
	
	/** База данных покупок */
	PurchaseDatabase database;
	
	private BillingController(Context context) {
		this.context = context;
		
		this.purchases = new ArrayList();
		
		// Handler binds to the calling thread's Looper, so the first getInstance call must come
		// from a thread that has one; all purchase updates run on that thread.
		this.handler = new Handler();
		
		this.observer = new ManagerResponseObserver(this, context, handler);
		BillingService billingService = new BillingService();
		billingService.setContext(context);
		this.billingService = billingService;
		
		this.database = new PurchaseDatabase(context);
		
		BillingDispatcher.setListener(this.observer);
		
		this.listeners = new ArrayList();
		
		//Создаем новый поток
		Thread loadPurchases = new Thread(new PurchaseLoader(this));
		// Started only after every field is set, because the loader thread reads database and
		// handler.
		loadPurchases.start();
	}
	
	public static BillingController getInstance(Context context) {
		// The context is used only on the first call; later calls ignore it and return the
		// existing instance.
		if (instance == null)
				instance = new BillingController(context);
		return instance;
	}
	
	public final List getPurchases() {
		return this.purchases;
	}
	
	public final void addListener(PurchaseListener sub) {
		this.listeners.add(sub);
	}
	
	public final void requestPurchase(String productId) {
		Log.v("BILLING", "purchase "+productId);
		this.billingService.requestPurchase(productId, "");
	}
	
	public final void removeListener(PurchaseListener sub) {
		this.listeners.remove(sub);
	}
}
