/*
 * Wraps the Button XML element, whose attributes are position, type and image.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Button extends XmlElement {

    public Button(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    /**
     * Looks the attribute up by the constant's name, since ButtonAttribute does not override
     * toString.
     */
    public String get(ButtonAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return ButtonAttribute.values();
    }
}
