/*
 * Wraps the If XML element, reading its product and feature attributes by IfAttribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class If extends XmlElement {

    public If(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    /**
     * The constant's name is the attribute name looked up.
     */
    public String get(IfAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return IfAttribute.values();
    }

}
