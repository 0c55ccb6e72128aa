package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the If element.
 */
public enum IfAttribute {
    /**
     * Constant names are the attribute keys; renaming one changes lookups.
     */
    product, feature
}
