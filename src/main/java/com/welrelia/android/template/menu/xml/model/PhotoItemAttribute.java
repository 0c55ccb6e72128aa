package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the PhotoItem element.
 */
public enum PhotoItemAttribute {
    /**
     * Repeats ItemAttribute's names, since this list replaces it.
     */
    title, image, feature
}
