/*
 * Talks to the store's billing service over one static binding. Requests wait in pendingRequests
 * until onServiceConnected stores marketService and drains the queue. Broadcasts arrive through
 * handleCommand: RESPONSE_CODE completes the matching entry of sentRequests, and IN_APP_NOTIFY
 * asks for GET_PURCHASE_INFORMATION on that notification. PURCHASE_STATE_CHANGED passes each order
 * to BillingDispatcher.verifyPurchaseAsync and then confirms the notifications. All shared state
 * is static, so every instance, including the one created for each broadcast, sees the same
 * binding and queues.
 */
package com.welrelia.android.template.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Client half of the store's in-app billing. Binds to the store's billing service on demand,
 * queues requests until bound, and handles the store's broadcasts that BillingReceiver hands over.
 */
public class BillingService extends Service implements ServiceConnection {
	static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	
	/** Сервис биллинга магазина, null пока не привязан */
	static IMarketBillingService marketService;
	
	/** запросы, ждущие привязки к сервису */
	static final LinkedList pendingRequests = new LinkedList();
	
	/** отправленные запросы по идентификатору магазина, ждущие RESPONSE_CODE */
	static final HashMap sentRequests = new HashMap();
	
	/**
	 * One generator serves all instances; each GET_PURCHASE_INFORMATION draws a fresh nonce from
	 * it.
	 */
	private static final SecureRandom random = new SecureRandom();
	
	public void setContext(Context context) {
		// An instance created with new, rather than started by the system, has no Context until
		// this runs, and bindService and getPackageName need one.
		attachBaseContext(context);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so no client can bind to this service; it only binds outward to the store.
		return null;
	}
	
	public boolean requestPurchase(String productId, String developerPayload) {
		// startId -1 marks a request that is not tied to a service start. The result is false only
		// when the store's service could not be bound.
		return new RequestResponse(this, -1, productId, developerPayload).runRequest();
	}
	
	/** Handles one of the store's broadcasts. */
	void handleCommand(Intent intent, int startId) {
		String action = intent.getAction();
		if (ACTION_RESPONSE_CODE.equals(action)) {
			// Uses remove rather than get, so each request id is answered once. A repeated
			// broadcast finds nothing, and so does one with no id: it reads as -1, and
			// runIfConnected never files a negative id.
			BillingRequest request = (BillingRequest) sentRequests.remove(Long.valueOf(intent.getLongExtra("request_id", -1)));
			if (request != null)
				request.responseCodeReceived(ResponseCode.fromOrdinal(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal())));
		} else if (ACTION_NOTIFY.equals(action)) {
			new GetPurchaseInformation(this, startId, new String[] { intent.getStringExtra("notification_id") }).runRequest();
		} else if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			purchaseStateChanged(startId, intent.getStringExtra("inapp_signed_data"));
		}
	}
	
	/** Hands each order of the store's answer to verification, then confirms the notifications. */
	private void purchaseStateChanged(int startId, String signedData) {
		List notifyIds = new ArrayList();
		try {
			// A JSONException anywhere returns before any confirmation is sent, including one from
			// a later order that lacks productId, purchaseState or purchaseTime. Orders already
			// passed to verifyPurchaseAsync stay passed.
			JSONObject data = new JSONObject(signedData);
			JSONArray orders = data.optJSONArray("orders");
			// A missing orders array gives null and the loop runs zero times, so nothing is
			// verified and nothing is confirmed.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// Only orders that carry a notificationId are confirmed, but every order is still
				// passed on for verification.
				if (order.has("notificationId"))
					notifyIds.add(order.getString("notificationId"));
				// orderId and developerPayload are optional and receive defaults. productId,
				// purchaseState and purchaseTime are required and throw when absent.
				BillingDispatcher.verifyPurchaseAsync(this, PurchaseState.fromOrdinal(order.getInt("purchaseState")),
						order.getString("productId"), order.optString("orderId", ""), order.getLong("purchaseTime"),
						order.optString("developerPayload", null));
			}
		} catch (JSONException e) {
			Log.e("BILLING", "purchase state: bad JSON", e);
			return;
		}
		if (!notifyIds.isEmpty())
			new ConfirmNotificationsRequest(this, startId, (String[]) notifyIds.toArray(new String[notifyIds.size()])).runRequest();
	}
	
	boolean bindToMarketBillingService() {
		try {
			// setPackage limits the intent to the store's own package, so no other app can answer
			// this bind.
			Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
			// BIND_AUTO_CREATE starts the store's service if needed. The binder only arrives later
			// in onServiceConnected, which is why callers queue their request meanwhile.
			if (bindService(intent, this, Context.BIND_AUTO_CREATE))
				return true;
		} catch (SecurityException e) {
			Log.e("BILLING", "bind to the store's billing service", e);
		}
		Log.w("BILLING", "store's billing service not available");
		return false;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Assigned before the drain, so runIfConnected sends each queued request instead of
		// returning false.
		marketService = IMarketBillingService.Stub.asInterface(service);
		while (!pendingRequests.isEmpty()) {
			// Requests go out in the order they were queued. One whose send throws is logged and
			// discarded, not queued again.
			BillingRequest request = (BillingRequest) pendingRequests.removeFirst();
			if (!request.runIfConnected())
				Log.w("BILLING", "request dropped, store's billing service not available");
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// After a disconnect, the next runRequest sees null and binds again.
		marketService = null;
	}
	
	/** GET_PURCHASE_INFORMATION for the store's notifications, with a fresh nonce. */
	private static final class GetPurchaseInformation extends BillingRequest {
		final String[] notifyIds;
		
		GetPurchaseInformation(BillingService billingService, int startId, String[] notifyIds) {
			super(billingService, startId);
			this.notifyIds = notifyIds;
		}
		
		@Override
		protected final long send() throws RemoteException {
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			request.putLong("NONCE", random.nextLong());
			request.putStringArray("NOTIFY_IDS", this.notifyIds);
			Bundle response = marketService.sendBillingRequest(request);
			handleResponse(response);
			// This REQUEST_ID is the key that links the later RESPONSE_CODE broadcast back to this
			// request.
			return response.getLong("REQUEST_ID", BillingConstants.unknownRequestId);
		}
	}
}
