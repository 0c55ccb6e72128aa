package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Button element.
 */
public enum ButtonAttribute {
    /**
     * Constant names are the attribute keys; renaming one changes lookups.
     */
    position, type, image
}
