package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the store app's (Google Play's) in-app billing service, behind
 * IMarketBillingService. It answers unpaid: the checkout of a REQUEST_PURCHASE ends with
 * RESULT_USER_CANCELED and no order, unless a test called grant(productId) for that product; then
 * the checkout ends with RESULT_OK, an order and an IN_APP_NOTIFY. GET_PURCHASE_INFORMATION
 * answers with a PURCHASE_STATE_CHANGED carrying the orders of the notification ids asked for
 * (unsigned: the stand-in has no key), CONFIRM_NOTIFICATIONS drops them. Every request gets its
 * RESPONSE_CODE broadcast. Broadcasts go to the requesting package, posted on the main looper.
 * Nothing is bound to it by itself: a test registers it for the BIND_ACTION intent.
 */
public class MarketBillingService extends IMarketBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String STORE_PACKAGE = "com.android.vending";

	private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_DEVELOPER_ERROR = 5;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** products whose checkout gets paid */
	private final Set<String> granted = new HashSet<String>();
	/** orders by notification id, until confirmed */
	private final Map<String, JSONObject> notifications = new LinkedHashMap<String, JSONObject>();
	private long nextId = 1;

	public MarketBillingService(Context context) {
		this.context = context;
	}

	/** The test's own grant: from now on a purchase of productId is paid. */
	public synchronized void grant(String productId) {
		granted.add(productId);
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		long requestId = nextId++;
		int code = RESULT_OK;
		Bundle response = new Bundle();
		if ("REQUEST_PURCHASE".equals(method)) {
			String productId = request.getString("ITEM_ID");
			Intent checkout = new Intent("com.android.vending.billing.CHECKOUT").setPackage(STORE_PACKAGE)
					.putExtra("ITEM_ID", productId);
			response.putParcelable("PURCHASE_INTENT",
					PendingIntent.getActivity(context, (int) requestId, checkout, PendingIntent.FLAG_IMMUTABLE));
			// The outcome is settled here, when the request arrives, whether or not
			// PURCHASE_INTENT is ever launched. In the Play billing service, the checkout screen
			// that the intent opens decides it.
			checkout(packageName, requestId, productId, request.getString("DEVELOPER_PAYLOAD"));
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			purchaseInformation(packageName, requestId, request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS"));
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			for (String id : request.getStringArray("NOTIFY_IDS"))
				notifications.remove(id);
			broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE"), packageName, requestId, RESULT_OK);
		} else {
			// Every other request, CHECK_BILLING_SUPPORTED and RESTORE_TRANSACTIONS included, gets
			// RESULT_DEVELOPER_ERROR and no broadcast. The Play billing service answers both of
			// those.
			code = RESULT_DEVELOPER_ERROR;
		}
		response.putInt("RESPONSE_CODE", code);
		response.putLong("REQUEST_ID", requestId);
		return response;
	}

	private void checkout(String packageName, long requestId, String productId, String payload) {
		if (!granted.contains(productId)) {
			broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE"), packageName, requestId, RESULT_USER_CANCELED);
			return;
		}
		String notificationId = "notify-" + requestId;
		try {
			JSONObject order = new JSONObject().put("notificationId", notificationId)
					.put("orderId", "order-" + requestId).put("packageName", packageName)
					.put("productId", productId).put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0);
			if (payload != null)
				order.put("developerPayload", payload);
			notifications.put(notificationId, order);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE"), packageName, requestId, RESULT_OK);
		broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId),
				packageName, -1, -1);
	}

	private void purchaseInformation(String packageName, long requestId, long nonce, String[] notifyIds) {
		JSONArray orders = new JSONArray();
		for (String id : notifyIds)
			if (notifications.containsKey(id))
				orders.put(notifications.get(id));
		String signedData;
		try {
			signedData = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE"), packageName, requestId, RESULT_OK);
		broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""), packageName, -1, -1);
	}

	/** Sends a store broadcast after the current request returned; a RESPONSE_CODE one gets its ids. */
	private void broadcast(final Intent intent, String packageName, long requestId, int code) {
		intent.setPackage(packageName);
		if (requestId >= 0)
			intent.putExtra("request_id", requestId).putExtra("response_code", code);
		handler.post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		});
	}
}
