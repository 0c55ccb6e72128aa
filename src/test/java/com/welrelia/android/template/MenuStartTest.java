/*
 * Starts the app through its launcher intent and holds the static helpers the other menu tests
 * share. launch resets billing, reloads expansions, resolves the launcher intent to its activity
 * class and builds the activity. It then feeds the carousel renderer a GL10 that does nothing, so
 * surface creation and sizing run as they would on a device. The remaining helpers reach the
 * renderer's private item list by reflection and turn it into titles, taps and overlay positions,
 * so they assume launch has already run.
 */
package com.welrelia.android.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.welrelia.android.template.billing.BillingTestStore;
import com.welrelia.android.template.carousel.CarouselItem;
import com.welrelia.android.template.carousel.CarouselRenderer;
import com.welrelia.android.template.menu.xml.model.ItemAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** The app's start: the launcher intent opens the menu screen. Also the other menu tests' helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MenuStartTest {
	@Test
	public void launcherShowsTheMainMenu() throws Exception {
		MenuActivity a = launch();
		// Printed for the reader only; the assertion below is the check.
		System.out.println("Main menu items: " + titles(a));
		for (Button b : overlays(a))
			System.out.println("Overlay button at " + position(b));
		assertEquals(Arrays.asList("Relax", "Sounds", "Photos", "Movie", "News", "Bonus", "Quotes", "Extras"), titles(a));
	}

	/** Android's start: the activity the launcher intent resolves to, fresh billing and expansions. */
	static MenuActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BillingTestStore.reset();
		// Passing true reloads from the expansion folder, so files installed before launch are
		// seen and files left by earlier tests are not.
		LicenseManager.loadExpansions(app, true);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		// Resolution yields only a class name; asSubclass fails at once if the launcher activity
		// is not a MenuActivity.
		intent.setClassName(app, info.activityInfo.name);
		MenuActivity a = (MenuActivity) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(MenuActivity.class), intent).setup().get();
		// The device's GL surface: a do-nothing GL10 to the renderer, whose onSurfaceCreated calls onShow.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, args) -> null);
		CarouselRenderer renderer = (CarouselRenderer) field(a.coverFlow, "renderer");
		renderer.onSurfaceCreated(gl, null);
		// The carousel's size after setup stands in the surface size a device would report.
		renderer.onSurfaceChanged(gl, a.coverFlow.getWidth(), a.coverFlow.getHeight());
		idle();
		return a;
	}

	static void idle() {
		// Runs every task now due on the main looper; tasks posted with a delay stay queued until
		// the clock moves.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not on its
		// superclasses, and throws NoSuchFieldException otherwise.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@SuppressWarnings("unchecked")
	static List<CarouselItem> cards(MenuActivity a) throws Exception {
		// Returns the renderer's own items field value, so the list reflects whatever level the
		// carousel currently shows.
		return (List<CarouselItem>) field(field(a.coverFlow, "renderer"), "items");
	}

	static List<String> titles(MenuActivity a) throws Exception {
		List<String> titles = new ArrayList<>();
		for (CarouselItem c : cards(a))
			titles.add(c.getItem().get(ItemAttribute.title));
		return titles;
	}

	static CarouselItem card(MenuActivity a, String title) throws Exception {
		// A title that is not on screen gives indexOf -1, so get throws IndexOutOfBoundsException
		// rather than returning null.
		return cards(a).get(titles(a).indexOf(title));
	}

	/** A tap on the card with that title (as the carousel delivers it on the UI thread). */
	static void tap(MenuActivity a, String title) throws Exception {
		// The click's effects are posted, so idle() runs them before the caller inspects the
		// screen.
		card(a, title).notifyClick();
		idle();
	}

	static List<Button> overlays(MenuActivity a) {
		List<Button> buttons = new ArrayList<>();
		for (int i = 0; i < a.coverFlow.getChildCount(); i++) {
			View v = a.coverFlow.getChildAt(i);
			if (v instanceof Button)
				buttons.add((Button) v);
		}
		return buttons;
	}

	static String position(Button b) {
		// Only TOP counts as top and only LEFT as left. For example, TOP|RIGHT gives "topright",
		// while CENTER falls through to "bottomright".
		int g = ((FrameLayout.LayoutParams) b.getLayoutParams()).gravity;
		return ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? "top" : "bottom")
				+ ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? "left" : "right");
	}
}
