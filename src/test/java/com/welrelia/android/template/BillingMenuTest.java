/*
 * Grants a product in the billing store, launches the menu and runs the <buy> element found under
 * the News dialog's first button. The buy's children must run only after the purchase comes back
 * from the store, which the test sees in the "Example CoverFlow" log. It also checks that the
 * purchase is then listed by InAppController.
 */
package com.welrelia.android.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.vending.billing.MarketBillingService;
import com.welrelia.android.template.billing.BillingTestStore;
import com.welrelia.android.template.inapp.InAppController;
import com.welrelia.android.template.menu.xml.model.Item;
import com.welrelia.android.template.xml.element.XmlElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/** The menu's pending <buy>: its children run once the store's purchase reaches onPurchasesLoaded. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BillingMenuTest {
	/**
	 * Matches a whole log message on the menu's tag, not a substring.
	 */
	private static boolean logged(String msg) {
		return ShadowLog.getLogsForTag("Example CoverFlow").stream().anyMatch(l -> msg.equals(l.msg));
	}

	@Test
	public void grantedBuyRunsThePendingChildren() throws Exception {
		MarketBillingService store = BillingTestStore.install(RuntimeEnvironment.getApplication());
		// The grant is set before launch, so the store already holds the purchase when the buy
		// asks for it.
		store.grant("com.welrelia.pack.all");
		MenuActivity a = MenuStartTest.launch();
		// the <buy> of the News dialog's "Buy all" button, as the button runs it
		Item news = MenuStartTest.card(a, "News").getItem();
		XmlElement button = (XmlElement) ((XmlElement) news.getChildren("dialog").get(0)).getChildren("dialogbutton").get(0);
		// The navigation goes item, first dialog, first dialogbutton, first buy, which is the
		// structure of the News entry in the shipped menu.
		XmlElement buy = (XmlElement) button.getChildren("buy").get(0);

		a.displayNode(buy);
		// Right after displayNode the children have not run yet, which shows that they wait for
		// the store's answer instead of running at once.
		assertFalse(logged("[LOG] Pack bought"));
		BillingTestStore.await(() -> logged("[LOG] Pack bought"));
		assertEquals(Collections.singletonList("com.welrelia.pack.all"), InAppController.getInstance(a).getPurchases());
	}
}
