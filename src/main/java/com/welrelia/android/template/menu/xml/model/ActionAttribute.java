package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Actions element.
 */
public enum ActionAttribute {
}
