package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Execute element.
 */
public enum ExecuteAttribute {
    /**
     * The constant name is the attribute key; renaming it changes lookups.
     */
    file
}
