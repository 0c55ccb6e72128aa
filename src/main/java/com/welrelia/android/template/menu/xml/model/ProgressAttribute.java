package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Progress element.
 */
public enum ProgressAttribute {
}
