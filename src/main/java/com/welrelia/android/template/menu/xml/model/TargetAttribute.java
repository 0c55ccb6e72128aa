package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Target element.
 */
public enum TargetAttribute {
    /**
     * The constant name is the attribute key; renaming it changes lookups.
     */
    file
}
