/*
 * Wraps the Variable XML element, reading its name and value attributes by VariableAttribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Variable extends XmlElement {

    public Variable(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    /**
     * The constant's name is the attribute name looked up.
     */
    public String get(VariableAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return VariableAttribute.values();
    }
}
