/*
 * Photo entry that keeps Item's purchase handling but reads and lists its attributes by
 * PhotoItemAttribute instead of ItemAttribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;

public class PhotoItem extends Item {

    public PhotoItem(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    public String get(PhotoItemAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return PhotoItemAttribute.values();
    }
}
