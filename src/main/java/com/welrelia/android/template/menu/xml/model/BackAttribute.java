package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Back element.
 */
public enum BackAttribute {
}
