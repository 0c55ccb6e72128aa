package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Menu extends XmlElement {

    public Menu(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    /**
     * The key is the constant's name, so renaming one changes the attribute read.
     */
    public String get(MenuAttribute attribute) {
        return get(attribute.toString());
    }

    /**
     * Attribute names come from MenuAttribute.
     */
    @Override
    protected Enum[] getAttributeNames() {
        return MenuAttribute.values();
    }
}
