package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Description element.
 */
public enum DescriptionAttribute {
    /**
     * The constant name is the attribute key; renaming it changes lookups.
     */
    description
}
