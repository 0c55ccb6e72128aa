package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the AudioItem element.
 */
public enum AudioItemAttribute {
    /**
     * Must repeat title, image and feature, since this replaces ItemAttribute.
     */
    title, image, filename, description, duration, price, feature
}
