/*
 * Wraps the Install XML element, reading its file, type, title and device attributes by
 * InstallAttribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Install extends XmlElement {

    public Install(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    /**
     * The constant's name is the attribute name looked up.
     */
    public String get(InstallAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return InstallAttribute.values();
    }
}
