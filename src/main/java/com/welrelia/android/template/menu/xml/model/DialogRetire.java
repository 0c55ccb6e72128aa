/*
 * Wraps the DialogRetire XML element, which carries only an id attribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class DialogRetire extends XmlElement {

    public DialogRetire(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    /**
     * get(DialogRetireAttribute.id) looks up the attribute named id, the constant's own name.
     */
    public String get(DialogRetireAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return DialogRetireAttribute.values();
    }
}
