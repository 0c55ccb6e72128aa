package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Log element.
 */
public enum LogAttribute {
    /**
     * The constant name is the attribute key; renaming it changes lookups.
     */
    value
}
