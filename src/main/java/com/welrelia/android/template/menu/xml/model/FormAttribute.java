package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Form element.
 */
public enum FormAttribute {
    /**
     * The constant name is the attribute key; renaming it changes lookups.
     */
    product
}
