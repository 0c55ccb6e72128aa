package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Item element.
 */
public enum ItemAttribute {
    /**
     * Subclasses repeat these names because their own lists replace this one.
     */
    image, title, feature
}
