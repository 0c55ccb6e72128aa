/*
 * Audio entry that keeps Item's purchase handling but reads and lists its attributes by
 * AudioItemAttribute instead of ItemAttribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;

public class AudioItem extends Item {

    public AudioItem(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    public String get(AudioItemAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return AudioItemAttribute.values();
    }
}
