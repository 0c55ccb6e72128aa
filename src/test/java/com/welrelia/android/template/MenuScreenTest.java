package com.welrelia.android.template;

import static com.welrelia.android.template.MenuStartTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.vending.billing.MarketBillingService;
import com.welrelia.android.antistresslite.R;
import com.welrelia.android.template.billing.BillingTestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The menu screen as a user meets it: cards, overlay buttons, back, and the actions cards run. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MenuScreenTest {
	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("Example CoverFlow").stream().anyMatch(l -> l.msg.equals("[LOG] " + text));
	}

	@Test
	public void mainMenuShowsCardsBackgroundAndButtons() throws Exception {
		MenuActivity a = launch();
		assertEquals(8, cards(a).size());
		assertNotNull(a.coverFlow.getBackground());
		assertEquals(2, overlays(a).size());
		assertEquals("topright", position(overlays(a).get(0)));
		assertEquals("bottomleft", position(overlays(a).get(1)));
	}

	@Test
	public void cardsAndButtonsRunTheirActionsAndBackGoesUp() throws Exception {
		MenuActivity a = launch();
		tap(a, "Relax");
		assertEquals(Arrays.asList("Back", "Breathe"), titles(a));
		assertTrue(overlays(a).isEmpty());
		tap(a, "Breathe");
		assertTrue(logged("Breathe in, breathe out"));
		tap(a, "Back");
		assertEquals(8, cards(a).size());
		// both overlays come back once, the earlier ones were removed
		assertEquals(2, overlays(a).size());

		tap(a, "Relax");
		a.onBackPressed();
		assertEquals("Relax", titles(a).get(0));
		// a back key press (down, then up) on a view goes up one level too
		tap(a, "Relax");
		a.onKey(a.coverFlow, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.onKey(a.coverFlow, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Relax", titles(a).get(0));
		assertFalse(a.isFinishing());

		overlays(a).get(1).performClick();
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/help", browser.getDataString());

		// the language button loads the other menu file (path)
		overlays(a).get(0).performClick();
		idle();
		assertEquals(Arrays.asList("Détente"), titles(a));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void actionsOfTheSampleMenu() throws Exception {
		MenuActivity a = launch();
		tap(a, "Extras");
		assertTrue(logged("Hello friend"));
		assertTrue(logged("Executed for friend"));
		assertTrue(logged("Target reached"));
		assertFalse(logged("Not reached after a target"));

		tap(a, "Quotes");
		assertEquals(Arrays.asList("Back", "Focus", "Rest"), titles(a));
		tap(a, "Rest");
		assertTrue(logged("Sleep \"well\", friend"));
		a.onBackPressed();

		// the licence stand-in refuses, so the movie is not played
		tap(a, "Movie");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(refused);
		assertEquals(a.getString(R.string.dialog_title_invalid_license), shadowOf(refused).getTitle().toString());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void dialogBuyRunsItsActionsOnceBoughtAndOpensTheIf() throws Exception {
		MarketBillingService store = BillingTestStore.install(RuntimeEnvironment.getApplication());
		store.grant("com.welrelia.pack.all");
		MenuActivity a = launch();
		tap(a, "Bonus");
		assertEquals(8, cards(a).size());

		tap(a, "News");
		assertEquals(null, ShadowDialog.getLatestDialog());
		tap(a, "News");
		NotificationDialog news = (NotificationDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, news.buttonLayout.getChildCount());
		news.buttonLayout.getChildAt(0).performClick();
		BillingTestStore.await(() -> logged("Pack bought"));
		assertFalse(news.isShowing());

		tap(a, "Bonus");
		assertEquals(Arrays.asList("Back", "Thank you"), titles(a));
		tap(a, "Back");

		// a dismissOnBought dialog closes on the next purchase report
		tap(a, "News");
		NotificationDialog again = (NotificationDialog) ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		a.onPurchasesLoaded(Arrays.asList("com.welrelia.pack.all"));
		assertFalse(again.isShowing());
	}
}
