package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Open element.
 */
public enum OpenAttribute {
    /**
     * The constant name is the attribute key; renaming it changes lookups.
     */
    url
}
