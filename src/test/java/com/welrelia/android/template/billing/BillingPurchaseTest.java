/*
 * Robolectric tests of in-app billing as the menu drives it. Each test clears the billing
 * singletons, builds a bare activity and starts InAppController with a listener that records every
 * purchase list it is told. Owned products are seeded through PurchaseDatabase. Buys go either to
 * no store at all or to the MarketBillingService that BillingTestStore.install binds, granted a
 * product or not. Store answers come back as broadcasts posted to the main looper, so every check
 * first waits with BillingTestStore.await, which idles that looper.
 */
package com.welrelia.android.template.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.welrelia.android.template.inapp.InAppController;
import com.welrelia.android.template.inapp.PurchaseListener;
import com.welrelia.android.template.menu.xml.model.Item;
import com.welrelia.android.template.menu.xml.model.PackageId;
import com.welrelia.android.template.menu.xml.model.PurchaseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BillingPurchaseTest {
	private static final String PACK = "com.welrelia.pack.all";

	private Application app;
	private Activity activity;
	/** every list the listener was told, in order */
	private final List<List<Object>> told = new ArrayList<>();
	/**
	 * Each list is copied as it arrives, so a test sees it as it was when delivered, and
	 * told.size() counts the deliveries.
	 */
	private final PurchaseListener listener = purchases -> told.add(new ArrayList<Object>(purchases));

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The reset must run before the activity is built, so that no InAppController or
		// BillingController from an earlier test, held in static fields, carries over.
		BillingTestStore.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The item as the menu makes it: one android packageId child, billing joined by initPayment. */
	private Item item(String product) {
		Item item = new Item(activity, null);
		PackageId id = new PackageId(activity, null);
		id.setAttribute("device", "android");
		id.setAttribute("packageId", product);
		item.addChild(id);
		item.initPayment(activity);
		return item;
	}

	/** Billing started as the menu starts it; returns after the owned list at start was delivered. */
	private InAppController start() throws Exception {
		InAppController inApp = InAppController.getInstance(activity);
		inApp.addListener(listener);
		// The first call to the listener carries the products owned at start. start() therefore
		// returns with told holding exactly one list, and the tests count later deliveries from 1.
		BillingTestStore.await(() -> told.size() == 1);
		return inApp;
	}

	private List<String> owned() {
		List<String> ids = new ArrayList<>();
		// Reads column 0 of every purchase row straight from the database, bypassing the
		// controller. This lets a test tell what was stored apart from what the listener was told.
		PurchaseDatabase db = new PurchaseDatabase(app);
		Cursor cur = db.queryPurchases();
		while (cur.moveToNext())
			ids.add(cur.getString(0));
		cur.close();
		db.close();
		return ids;
	}

	@Test
	public void ownedProductsAtStartComeFromTheDatabase() throws Exception {
		PurchaseDatabase db = new PurchaseDatabase(app);
		// The billing package's PurchaseState is spelled out because the imported PurchaseState is
		// the menu model's, used by Item. The asserts expect updatePurchase to return the
		// product's resulting count: 1 after a PURCHASED order, 0 once that same order is
		// REFUNDED.
		assertEquals(1, db.updatePurchase("order-1", PACK, com.welrelia.android.template.billing.PurchaseState.PURCHASED, 1L, ""));
		db.updatePurchase("order-2", "com.welrelia.sound.rain", com.welrelia.android.template.billing.PurchaseState.PURCHASED, 2L, "");
		// the refund of that order takes the product back
		assertEquals(0, db.updatePurchase("order-2", "com.welrelia.sound.rain", com.welrelia.android.template.billing.PurchaseState.REFUNDED, 3L, ""));
		db.close();

		// No store is installed, so the list at start can only come from the rows written above:
		// PACK owned, the rain product refunded.
		InAppController inApp = start();

		assertEquals(Collections.singletonList(PACK), told.get(0));
		assertEquals(Collections.singletonList(PACK), inApp.getPurchases());
		assertEquals(PurchaseState.PURCHASED, item(PACK).getPurchaseState());
		assertEquals(PurchaseState.TO_PURCHASE, item("com.welrelia.sound.rain").getPurchaseState());
	}

	@Test
	public void buyAgainstTheStoreEndsUnpaid() throws Exception {
		// install also resets. No grant is made, so the store's checkout answers
		// RESULT_USER_CANCELED.
		BillingTestStore.install(app);
		start();
		Item item = item(PACK);
		assertEquals(PurchaseState.TO_PURCHASE, item.getPurchaseState());

		item.buy();
		// Waits for the BILLING log line written on the cancelled answer, then idles once more so
		// that anything posted behind it is handled before the asserts.
		BillingTestStore.await(() -> ShadowLog.getLogsForTag("BILLING").stream()
				.anyMatch(l -> l.msg.equals("onRequestPurchaseResponse : " + PACK + " RESULT_USER_CANCELED")));
		shadowOf(Looper.getMainLooper()).idle();

		// the store's checkout was launched, and ended without a purchase
		assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
		// Still one delivery: the cancelled checkout produced no new purchase list, in memory or
		// in the database.
		assertEquals(1, told.size());
		assertTrue(InAppController.getInstance(activity).getPurchases().isEmpty());
		assertEquals(PurchaseState.TO_PURCHASE, item.getPurchaseState());
		assertTrue(owned().isEmpty());
	}

	@Test
	public void buyTheTestGrantsEndsInOnPurchasesLoaded() throws Exception {
		MarketBillingService store = BillingTestStore.install(app);
		// The grant must come before buy. The store then answers RESULT_OK and sends
		// IN_APP_NOTIFY, from which the client fetches the order.
		store.grant(PACK);
		start();
		Item item = item(PACK);
		assertEquals(PurchaseState.TO_PURCHASE, item.getPurchaseState());

		item.buy();
		// The second delivery is the list after the paid order was recorded.
		BillingTestStore.await(() -> told.size() == 2);

		assertEquals(Collections.singletonList(PACK), told.get(1));
		assertEquals(PurchaseState.PURCHASED, item.getPurchaseState());
		assertEquals(Collections.singletonList(PACK), owned());
		// the purchase notification was confirmed to the store
		BillingTestStore.await(() -> ShadowLog.getLogsForTag("BILLING").stream()
				.anyMatch(l -> l.msg.equals("ConfirmNotificationsRequest answered RESULT_OK")));
	}

	/**
	 * consumePurchase is used here only as some request that needs the store. With none bound,
	 * marketService stays null, the request is logged as dropped, and no new list reaches the
	 * listener.
	 */
	@Test
	public void withoutTheStoreABuyIsDropped() throws Exception {
		InAppController inApp = start();
		inApp.consumePurchase(PACK);
		BillingTestStore.await(() -> ShadowLog.getLogsForTag("BILLING").stream()
				.anyMatch(l -> l.msg.startsWith("request dropped")));

		assertNull(BillingService.marketService);
		assertEquals(1, told.size());
		assertFalse(inApp.getPurchases().contains(PACK));
	}
}
