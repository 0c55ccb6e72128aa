/*
 * Helpers the billing tests share. reset clears the static singletons and BillingService's request
 * queues so that each test starts unbound. install does the same and then registers a
 * MarketBillingService for the bind intent. await pumps the main looper until a condition holds.
 */
package com.welrelia.android.template.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.welrelia.android.template.inapp.InAppController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Test support: fresh billing singletons, and the store stand-in bound where the client binds. */
public final class BillingTestStore {
	private BillingTestStore() {
	}

	/** Forgets the billing singletons of earlier tests (they live in static fields). */
	public static void reset() throws Exception {
		for (Class<?> c : new Class<?>[] { InAppController.class, BillingController.class }) {
			// getDeclaredField needs a field named instance declared on the class itself. If
			// either class loses it, reset throws NoSuchFieldException.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		BillingService.marketService = null;
		BillingService.pendingRequests.clear();
		BillingService.sentRequests.clear();
	}

	/** reset(), then a store stand-in the client's bindService reaches; grant(product) on it pays. */
	public static MarketBillingService install(Application app) throws Exception {
		reset();
		MarketBillingService store = new MarketBillingService(app);
		// Robolectric hands this binder to a bindService call whose intent has BIND_ACTION and the
		// store package set.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(MarketBillingService.BIND_ACTION).setPackage(MarketBillingService.STORE_PACKAGE),
				new ComponentName(MarketBillingService.STORE_PACKAGE, MarketBillingService.class.getName()), store);
		return store;
	}

	/** Runs the main looper until done holds (billing threads post to it), 5 s at most. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds with a 10 ms sleep each make roughly 5 s, plus the time spent idling. If done
		// never holds, the final assert fails with "timed out".
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!done.getAsBoolean())
				Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
