/*
 * Tests the rules the menu works by: when a dialog is shown, what an if element runs, how the
 * parser maps the tags of menuEN.xml, and how a loop's rows and variables end up in attribute
 * values. Elements are built directly with their attributes and run through
 * MenuActivity.displayNode, and dialogs are counted from Robolectric's list of shown dialogs. The
 * parser test walks the parsed tree by position, so it depends on the order of the asset's
 * elements.
 */
package com.welrelia.android.template;

import static com.welrelia.android.template.MenuStartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrelia.android.template.menu.xml.model.*;
import com.welrelia.android.template.xml.element.XmlElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the menu rests on: dialog schedule, if, the parser's tags, variables and loops. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MenuRulesTest {
	/**
	 * The attributes alternate name and value; with none given, the element keeps no attributes.
	 */
	private static <T extends XmlElement> T element(T e, String... attributes) {
		for (int i = 0; i < attributes.length; i += 2)
			e.setAttribute(attributes[i], attributes[i + 1]);
		return e;
	}

	/**
	 * Counts every dialog shown since the test started, so checks compare against the count taken
	 * before a call.
	 */
	private static int shown() {
		return ShadowDialog.getShownDialogs().size();
	}

	@Test
	public void dialogShowsByLaunchCountUntilRetired() throws Exception {
		MenuActivity a = launch();
		Dialog promo = element(new Dialog(a, null), "id", "promo", "delay", "2", "period", "3", "duration", "5");
		List<Integer> at = new ArrayList<>();
		// Each displayNode call stands for one launch. With delay 2, period 3 and duration 5, the
		// dialog shows at calls 3, 6, 9 and 12 and not at 15.
		for (int launch = 1; launch <= 15; launch++) {
			int before = shown();
			a.displayNode(promo);
			if (shown() > before)
				at.add(launch);
		}
		assertEquals(Arrays.asList(3, 6, 9, 12), at);

		// no schedule: from the second launch on, until retired
		Dialog tip = element(new Dialog(a, null), "id", "tip");
		int base = shown();
		a.displayNode(tip);
		assertEquals(base, shown());
		a.displayNode(tip);
		assertEquals(base + 1, shown());
		// A DialogRetire with the same id stops that dialog for good, even though the tip would
		// otherwise show on every later call.
		a.displayNode(element(new DialogRetire(a, null), "id", "tip"));
		a.displayNode(tip);
		assertEquals(base + 1, shown());
	}

	@Test
	public void ifRunsNothingWithoutTheProductOrAnEnabledFeature() throws Exception {
		MenuActivity a = launch();
		// The three cases are a product that is not bought, a feature that is not enabled, and no
		// condition at all. In each case displayNode returns false and the child Log never writes.
		for (String[] condition : new String[][] {{"product", "com.welrelia.pack.all"}, {"feature", "extra"}, {}}) {
			If test = element(new If(a, null), condition);
			test.addChild(element(new Log(a, null), "value", "inside if"));
			assertFalse(a.displayNode(test));
		}
		assertTrue(ShadowLog.getLogsForTag("Example CoverFlow").stream().noneMatch(l -> l.msg.contains("inside if")));
	}

	@Test
	public void parserMapsTagsAndExpandsLoopsWithVariables() throws Exception {
		MenuParser parser = new MenuParser(RuntimeEnvironment.getApplication());
		Menu root = (Menu) parser.parseAsset("menuEN.xml");
		assertEquals("en", root.get(MenuAttribute.language));
		List<XmlElement> top = root.getAllChildren();
		// Indexes 0 and 2 of the top level are a Button and an Item, and the asset's order decides
		// this.
		assertTrue(top.get(0) instanceof Button && top.get(2) instanceof Item);
		assertEquals("topright", ((Button) top.get(0)).get(ButtonAttribute.position));

		Menu sounds = (Menu) top.get(3).getAllChildren().get(0);
		AudioItem rain = (AudioItem) sounds.getAllChildren().get(1);
		assertEquals("com.welrelia.sound.rain", rain.getPackageId());
		assertEquals("Soft rain", ((Description) rain.getChildren("description").get(0)).get(DescriptionAttribute.description));
		// The photo menu has two photoitem children, and the News dialog has three buttons.
		assertEquals(2, ((Menu) top.get(4).getAllChildren().get(0)).getChildren("photoitem").size());
		Dialog news = (Dialog) top.get(6).getAllChildren().get(0);
		assertEquals(3, news.getChildren("dialogbutton").size());

		// the loop: CSV rows 1..3, the row with one field skipped, quotes undone
		List<XmlElement> quotes = top.get(8).getAllChildren().get(0).getAllChildren();
		List<String> titles = new ArrayList<>();
		for (XmlElement e : quotes)
			titles.add(((Item) e).get(ItemAttribute.title));
		assertEquals(Arrays.asList("Back", "Focus", "Rest"), titles);
		Log rest = (Log) quotes.get(2).getAllChildren().get(0);
		// While "who" is unset it adds nothing to the value. The value is built again on every
		// get, so a later setVariable changes what the same element returns.
		assertEquals("Sleep \"well\", ", rest.get(LogAttribute.value));
		parser.setVariable("who", "you");
		assertEquals("Sleep \"well\", you", rest.get(LogAttribute.value));
		// a value is taken as it is, $ and backslash included
		parser.setVariable("who", "$5 \\1");
		assertEquals("Sleep \"well\", $5 \\1", rest.get(LogAttribute.value));
	}
}
