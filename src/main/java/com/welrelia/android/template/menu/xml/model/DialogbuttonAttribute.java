package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Dialogbutton element.
 */
public enum DialogbuttonAttribute {
    /**
     * The constant name is the attribute key; renaming it changes lookups.
     */
    name
}
