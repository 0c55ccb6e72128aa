/*
 * Wraps the Back XML element, giving typed access to its attributes through BackAttribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Back extends XmlElement {

    public Back(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    public String get(BackAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        // BackAttribute declares no constants, so this returns an empty array.
        return BackAttribute.values();
    }
}
