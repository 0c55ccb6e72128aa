/*
 * Wraps the Log XML element, whose single attribute is value. Inside this package the simple name
 * Log means this class, so Android logging here needs an explicit import.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Log extends XmlElement {

    public Log(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    public String get(LogAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return LogAttribute.values();
    }
}
