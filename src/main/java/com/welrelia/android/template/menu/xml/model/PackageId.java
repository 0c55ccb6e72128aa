/*
 * Wraps the PackageId XML element; Item and Buy read its device and packageId attributes to find
 * the Android package id.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class PackageId extends XmlElement {

    public PackageId(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    public String get(PackageIdAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return PackageIdAttribute.values();
    }
}
