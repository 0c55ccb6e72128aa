/*
 * Sets up the XML loader for the menu assets. The constructor makes this object the loader's
 * variable source and maps each model class to its tag. After that, parseAsset and loadPath both
 * go through loadAsset, whose root also reaches the one attached listener. Values given to
 * setVariable stay in a single map for the whole life of the parser, so a value set while one
 * asset loads is still substituted in assets loaded after it.
 */
package com.welrelia.android.template;

import android.content.Context;

import com.welrelia.android.template.menu.xml.model.*;
import com.welrelia.android.template.xml.XmlListener;
import com.welrelia.android.template.xml.XmlLoader;
import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

import java.io.IOException;
import java.util.HashMap;

/**
 * Parses the menu assets. Every model class is registered under its tag, the class name with a
 * lower-case first letter (e.g. AudioItem as "audioItem"). Also holds the values of variable
 * actions, which @name@ in later attribute values resolves to.
 */
public final class MenuParser extends XmlLoader implements VariableProvider {
	/**
	 * Order does not matter here; each entry adds one tag mapping when a parser is built.
	 */
	private static final Class[] TAG_CLASSES = {
		Actions.class, AudioItem.class, Back.class, Button.class, Buy.class, Description.class,
		Dialog.class, Dialogbutton.class, DialogRetire.class, Execute.class, Form.class, If.class,
		Install.class, Item.class, Log.class, Menu.class, Movie.class, Open.class, PackageId.class,
		Photo.class, PhotoItem.class, Progress.class, Random.class, RestoreTransactions.class,
		Shops.class, Target.class, Variable.class
	};

	/**
	 * Raw map from variable name to String value. Calling setVariable with an existing name
	 * replaces the old value, and nothing ever removes entries.
	 */
	private HashMap variables = new HashMap();
	/**
	 * Set once a listener has been added, so the listeners passed to later attach calls are
	 * ignored.
	 */
	private boolean attached;

	public MenuParser(Context context) {
		super(context);
		setVariableProvider(this);
		for (Class c : TAG_CLASSES) {
			String name = c.getSimpleName();
			// Only the first character is lower-cased, so PhotoItem becomes photoItem and
			// Dialogbutton stays dialogbutton.
			registerTagClass(Character.toLowerCase(name.charAt(0)) + name.substring(1), c);
		}
	}

	/**
	 * Adds the listener on the first call only; onShow calls this for every new surface.
	 */
	public final void attach(XmlListener listener) {
		if (!attached) {
			addListener(listener);
			attached = true;
		}
	}

	/**
	 * Returns the root of the asset, which the listeners also receive.
	 */
	public final XmlElement parseAsset(String name) throws IOException {
		return loadAsset(name);
	}

	/**
	 * Loads the menu file an element's path names; its root reaches the listeners.
	 */
	public final void loadPath(String path) throws IOException {
		loadAsset(path);
	}

	public final void setVariable(String name, String value) {
		variables.put(name, value);
	}

	/**
	 * An unset variable gives "".
	 */
	@Override
	public final String substitute(String name) {
		// The cast is needed because the map is raw; only setVariable fills it, so every entry is
		// a String.
		String value = (String) variables.get(name);
		return value == null ? "" : value;
	}
}
