/*
 * Wraps the RestoreTransactions XML element, giving typed access to its attributes through
 * RestoreTransactionsAttribute.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class RestoreTransactions extends XmlElement {

    public RestoreTransactions(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    public String get(RestoreTransactionsAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        // RestoreTransactionsAttribute declares no constants, so this returns an empty array.
        return RestoreTransactionsAttribute.values();
    }
}
