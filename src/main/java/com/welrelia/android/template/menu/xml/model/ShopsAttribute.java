package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Shops element.
 */
public enum ShopsAttribute {
}
