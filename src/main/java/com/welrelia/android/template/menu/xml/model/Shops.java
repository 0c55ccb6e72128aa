/*
 * Wraps the Shops XML element, giving typed access to its attributes through ShopsAttribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Shops extends XmlElement {

    public Shops(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    public String get(ShopsAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        // ShopsAttribute declares no constants, so this returns an empty array.
        return ShopsAttribute.values();
    }
}
