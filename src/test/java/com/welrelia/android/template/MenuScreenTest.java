/*
 * Drives the menu activity under Robolectric as a user would, using the launch and card helpers
 * statically imported from MenuStartTest. Each test launches the activity, then taps carousel
 * cards, clicks overlay buttons, or sends back keys, D-pad keys and synthetic touches. It checks
 * the renderer's card list, the messages actions log under the "Example CoverFlow" tag, started
 * intents and shown dialogs. Launch resets billing and reloads expansions, so a test that needs a
 * granted product or an expansion file installs it before launching.
 */
package com.welrelia.android.template;

import static com.welrelia.android.template.MenuStartTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.MarketBillingService;
import com.welrelia.android.antistresslite.R;
import com.welrelia.android.template.billing.BillingTestStore;
import com.welrelia.android.template.carousel.CarouselItem;
import com.welrelia.android.template.carousel.CarouselView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The menu screen as a user meets it: cards, overlay buttons, back, and the actions cards run. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MenuScreenTest {
	/**
	 * Compares whole messages, so the text must equal exactly what follows the "[LOG] " prefix; a
	 * matching substring does not count.
	 */
	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("Example CoverFlow").stream().anyMatch(l -> l.msg.equals("[LOG] " + text));
	}

	@Test
	public void mainMenuShowsCardsBackgroundAndButtons() throws Exception {
		MenuActivity a = launch();
		// Eight is the length of the main menu title list that
		// MenuStartTest.launcherShowsTheMainMenu asserts in full.
		assertEquals(8, cards(a).size());
		assertNotNull(a.coverFlow.getBackground());
		assertEquals(2, overlays(a).size());
		// Overlay order follows child order in the carousel: index 0 is the top-right button,
		// later clicked to switch language, and index 1 is the bottom-left one that starts the
		// help intent.
		assertEquals("topright", position(overlays(a).get(0)));
		assertEquals("bottomleft", position(overlays(a).get(1)));
	}

	@Test
	public void cardsAndButtonsRunTheirActionsAndBackGoesUp() throws Exception {
		MenuActivity a = launch();
		tap(a, "Relax");
		// Entering a submenu replaces the cards with a leading "Back" card plus the submenu's
		// items and removes the overlay buttons.
		assertEquals(Arrays.asList("Back", "Breathe"), titles(a));
		assertTrue(overlays(a).isEmpty());
		tap(a, "Breathe");
		assertTrue(logged("Breathe in, breathe out"));
		tap(a, "Back");
		assertEquals(8, cards(a).size());
		// both overlays come back once, the earlier ones were removed
		assertEquals(2, overlays(a).size());

		tap(a, "Relax");
		// From a submenu, onBackPressed restores the parent level, so "Relax" is first again and
		// the activity keeps running.
		a.onBackPressed();
		assertEquals("Relax", titles(a).get(0));
		// a back key press (down, then up) on a view goes up one level too
		tap(a, "Relax");
		a.onKey(a.coverFlow, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.onKey(a.coverFlow, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Relax", titles(a).get(0));
		// Down and up together move up exactly one level, not two, and never finish the activity.
		assertFalse(a.isFinishing());

		overlays(a).get(1).performClick();
		// getNextStartedActivity consumes the recorded intent, so each started activity can be
		// checked only once.
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/help", browser.getDataString());

		// the language button loads the other menu file (path)
		overlays(a).get(0).performClick();
		// The reloaded menu shows only after the main looper's pending work runs, so titles are
		// read after idle().
		idle();
		assertEquals(Arrays.asList("Détente"), titles(a));
		a.onBackPressed();
		// At the top level, back finishes the activity instead of changing the cards.
		assertTrue(a.isFinishing());
	}

	@Test
	public void actionsOfTheSampleMenu() throws Exception {
		MenuActivity a = launch();
		tap(a, "Extras");
		assertTrue(logged("Hello friend"));
		assertTrue(logged("Executed for friend"));
		assertTrue(logged("Target reached"));
		// Once a target is reached, the actions after it are skipped: the first three messages
		// appear and the fourth never does.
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
		// No browser or player intent was recorded after the licence refusal.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void dialogBuyRunsItsActionsOnceBoughtAndOpensTheIf() throws Exception {
		MarketBillingService store = BillingTestStore.install(RuntimeEnvironment.getApplication());
		// The grant makes a later purchase of this product succeed, which lets the buy button
		// below run its actions.
		store.grant("com.welrelia.pack.all");
		MenuActivity a = launch();
		tap(a, "Bonus");
		// Before the purchase, tapping "Bonus" leaves the eight main cards in place rather than
		// opening its submenu.
		assertEquals(8, cards(a).size());

		tap(a, "News");
		// The first tap on "News" shows no dialog; the dialog appears only on the second tap.
		assertEquals(null, ShadowDialog.getLatestDialog());
		tap(a, "News");
		NotificationDialog news = (NotificationDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, news.buttonLayout.getChildCount());
		news.buttonLayout.getChildAt(0).performClick();
		// The purchase completes asynchronously, so BillingTestStore.await polls until the bought
		// action's message is logged.
		BillingTestStore.await(() -> logged("Pack bought"));
		assertFalse(news.isShowing());

		tap(a, "Bonus");
		assertEquals(Arrays.asList("Back", "Thank you"), titles(a));
		tap(a, "Back");

		// a dismissOnBought dialog closes on the next purchase report
		tap(a, "News");
		NotificationDialog again = (NotificationDialog) ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		// Calling onPurchasesLoaded directly plays the store's purchase report, which closes the
		// open dialog.
		a.onPurchasesLoaded(Arrays.asList("com.welrelia.pack.all"));
		assertFalse(again.isShowing());
	}

	/** A finger on the carousel at x, a fraction of its width, halfway down. */
	private static void touch(CarouselView v, int action, float x) {
		// Down time and event time are the same instant; x is scaled by the width, so 0.75 on a
		// 400-pixel carousel gives 300.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * v.getWidth(), v.getHeight() / 2f, 0));
	}

	@Test
	public void carouselFlingsAtTheFingerSpeedAndTakesATapWhileBouncingBack() throws Exception {
		MenuActivity a = launch();
		CarouselView v = a.coverFlow;
		List<CarouselItem> cards = cards(a);
		// a quick quarter-width swipe whose last sample, after a pause, falls mid-second
		touch(v, MotionEvent.ACTION_DOWN, 0.75f);
		// The pause separates the down from the move. The loop then waits until the wall clock's
		// millisecond within its second is between 400 and 800, so the move and up samples fall
		// mid-second.
		Thread.sleep(250);
		while (System.currentTimeMillis() % 1000 < 400 || System.currentTimeMillis() % 1000 > 800)
			Thread.sleep(5);
		touch(v, MotionEvent.ACTION_MOVE, 0.5f);
		touch(v, MotionEvent.ACTION_UP, 0.25f);
		// This gives the fling time to run before idle() settles it; ending on index 3 or later
		// shows the carousel kept the swipe's speed.
		Thread.sleep(1200);
		idle();
		assertTrue(cards.indexOf(v.getSelectedItem()) >= 3);

		// dragged past the last of two cards, then tapped in the centre as it springs back
		tap(a, "Relax");
		// A drag from the right edge to the left edge overshoots the two-card submenu. The second
		// down/up at the centre, 20 ms apart, is a tap landing while the carousel springs back,
		// and it must leave "Breathe" selected.
		touch(v, MotionEvent.ACTION_DOWN, 1f);
		touch(v, MotionEvent.ACTION_MOVE, 0f);
		touch(v, MotionEvent.ACTION_UP, 0f);
		touch(v, MotionEvent.ACTION_DOWN, 0.5f);
		Thread.sleep(20);
		touch(v, MotionEvent.ACTION_UP, 0.5f);
		Thread.sleep(600);
		idle();
		assertEquals("Breathe", titles(a).get(cards(a).indexOf(v.getSelectedItem())));
	}

	@Test
	public void dpadUpOrDownMovesFocusToTheBuyButtonAndBack() throws Exception {
		// Launch reloads expansions from the folder, so this one-image expansion file is picked up
		// by the Sounds screen.
		ExpansionFixture.install(RuntimeEnvironment.getApplication(), Map.of("waves.png", ExpansionFixture.png(5, 1)));
		MenuActivity a = launch();
		tap(a, "Sounds");
		View buy = a.findViewById(R.id.audioItemBuy);
		// glView is private to the carousel and read by reflection; giving it focus makes the
		// D-pad keys start from the carousel.
		View gl = (View) field(a.coverFlow, "glView");
		gl.requestFocus();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertTrue(buy.isFocused());
		// Taking focus through the D-pad also starts an animation on the buy button.
		assertNotNull(buy.getAnimation());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(gl.isFocused());
	}
}
