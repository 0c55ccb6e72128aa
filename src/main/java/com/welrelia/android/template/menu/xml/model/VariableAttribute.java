package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Variable element.
 */
public enum VariableAttribute {
    /**
     * Constant names are the attribute keys; renaming one changes lookups.
     */
    name, value
}
