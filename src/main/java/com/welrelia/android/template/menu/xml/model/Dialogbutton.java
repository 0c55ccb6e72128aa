/*
 * Wraps the Dialogbutton XML element, which carries only a name attribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Dialogbutton extends XmlElement {

    public Dialogbutton(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    /**
     * get(DialogbuttonAttribute.name) looks up the attribute named name, the constant's own name.
     */
    public String get(DialogbuttonAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return DialogbuttonAttribute.values();
    }
}
