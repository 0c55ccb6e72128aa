/*
 * Wraps the Description XML element, which carries a single description attribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Description extends XmlElement {

    public Description(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    /**
     * get(DescriptionAttribute.description) looks up the attribute named description, the
     * constant's own name.
     */
    public String get(DescriptionAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return DescriptionAttribute.values();
    }
}
