/*
 * Attribute names read from the Menu element, each looked up by its constant name.
 */
package com.welrelia.android.template.menu.xml.model;

public enum MenuAttribute {
    background, language, type, path, baseUrl
}
