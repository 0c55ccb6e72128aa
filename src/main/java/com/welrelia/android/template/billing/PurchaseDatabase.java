/*
 * Stores every order the store reports in history, keyed by order id. The purchased table is
 * derived from it: for each product, the number of its history rows in the purchased state.
 * updatePurchase writes the order and then recomputes that product's row from history, so a refund
 * or a replayed order changes the count without separate bookkeeping.
 */
package com.welrelia.android.template.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Purchase database: the history of the store's orders and, from it, the products owned (table
 * purchased, _id = product id, with the number of its purchased orders).
 */
public final class PurchaseDatabase {
	private static final String HISTORY = "history";
	private static final String PURCHASED = "purchased";
	
	private final SQLiteDatabase db;
	
	public PurchaseDatabase(Context context) {
		// The helper opens or creates purchase.db at schema version 1 once, in the constructor;
		// the writable handle is kept until close.
		this.db = new SQLiteOpenHelper(context, "purchase.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// _id is the primary key in both tables: order ids in history, product ids in
				// purchased.
				db.execSQL("CREATE TABLE " + HISTORY + " (_id TEXT PRIMARY KEY, productId TEXT, state INTEGER, purchaseTime INTEGER, developerPayload TEXT)");
				db.execSQL("CREATE TABLE " + PURCHASED + " (_id TEXT PRIMARY KEY, quantity INTEGER)");
			}
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}
	
	/** Products currently owned, column _id. */
	public Cursor queryPurchases() {
		// Returns a cursor that the caller must close. It never contains a product with a zero
		// count, because updatePurchase deletes those rows.
		return this.db.query(PURCHASED, new String[] { "_id" }, null, null, null, null, null);
	}
	
	/** Records one order and recounts its product; returns the product's owned quantity. */
	synchronized int updatePurchase(String orderId, String productId, PurchaseState state, long purchaseTime, String developerPayload) {
		ContentValues order = new ContentValues();
		order.put("_id", orderId);
		order.put("productId", productId);
		order.put("state", Integer.valueOf(state.ordinal()));
		order.put("purchaseTime", Long.valueOf(purchaseTime));
		order.put("developerPayload", developerPayload);
		// replace overwrites any row with the same order id, so a repeated notification updates
		// that order's state instead of adding a second row.
		this.db.replace(HISTORY, null, order);
		
		// Example: orders A and B for product p, both PURCHASED, give 2. When A later arrives in
		// another state, its row is replaced and the count drops to 1.
		int quantity = (int) DatabaseUtils.queryNumEntries(this.db, HISTORY, "productId=? AND state=?",
				new String[] { productId, String.valueOf(PurchaseState.PURCHASED.ordinal()) });
		if (quantity == 0) {
			// When no purchased order is left, the product is removed from purchased and
			// queryPurchases stops listing it.
			this.db.delete(PURCHASED, "_id=?", new String[] { productId });
		} else {
			ContentValues owned = new ContentValues();
			owned.put("_id", productId);
			owned.put("quantity", Integer.valueOf(quantity));
			this.db.replace(PURCHASED, null, owned);
		}
		return quantity;
	}
	
	public void close() {
		this.db.close();
	}
}
