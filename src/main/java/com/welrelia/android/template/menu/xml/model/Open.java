/*
 * Wraps the Open XML element, which carries only a url attribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Open extends XmlElement {

    public Open(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    /**
     * get(OpenAttribute.url) looks up the attribute named url, the constant's own name.
     */
    public String get(OpenAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return OpenAttribute.values();
    }

}
