/*
 * Wraps the Photo XML element, which carries only an image attribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Photo extends XmlElement {

    public Photo(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    /**
     * get(PhotoAttribute.image) looks up the attribute named image, the constant's own name.
     */
    public String get(PhotoAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return PhotoAttribute.values();
    }

}
