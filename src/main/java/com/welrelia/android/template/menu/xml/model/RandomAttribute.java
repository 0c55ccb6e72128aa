package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Random element.
 */
public enum RandomAttribute {
}
