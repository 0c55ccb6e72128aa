package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the DialogRetire element.
 */
public enum DialogRetireAttribute {
    /**
     * The constant name is the attribute key; renaming it changes lookups.
     */
    id
}
