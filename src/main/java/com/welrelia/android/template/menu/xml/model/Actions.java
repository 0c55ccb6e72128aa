/*
 * Wraps the Actions XML element, giving typed access to its attributes through ActionAttribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Actions extends XmlElement {

    public Actions(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    public String get(ActionAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        // ActionAttribute declares no constants, so this returns an empty array.
        return ActionAttribute.values();
    }
}
