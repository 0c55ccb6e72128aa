/*
 * Wraps the Progress XML element, giving typed access to its attributes through ProgressAttribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Progress extends XmlElement {

    public Progress(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    public String get(ProgressAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        // ProgressAttribute declares no constants, so this returns an empty array.
        return ProgressAttribute.values();
    }
}
