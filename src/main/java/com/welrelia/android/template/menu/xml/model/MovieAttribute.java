package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Movie element.
 */
public enum MovieAttribute {
    /**
     * The constant name is the attribute key; renaming it changes lookups.
     */
    name
}
