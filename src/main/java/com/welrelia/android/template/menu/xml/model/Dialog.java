/*
 * Wraps the Dialog XML element, reading id, timing, title, description and dismissOnBought
 * attributes by DialogAttribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Dialog extends XmlElement {

    public Dialog(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    /**
     * The constant's name is the attribute name looked up.
     */
    public String get(DialogAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return DialogAttribute.values();
    }
}
