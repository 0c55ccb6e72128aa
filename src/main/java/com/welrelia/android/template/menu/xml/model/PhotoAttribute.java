package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Photo element.
 */
public enum PhotoAttribute {
    /**
     * The constant name is the attribute key; renaming it changes lookups.
     */
    image
}
