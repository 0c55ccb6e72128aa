package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Dialog element.
 */
public enum DialogAttribute {
    /**
     * Constant names are the attribute keys; renaming one changes lookups.
     */
    id, duration, period, delay, title, description, dismissOnBought
}
