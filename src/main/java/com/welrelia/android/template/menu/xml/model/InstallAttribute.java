package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Install element.
 */
public enum InstallAttribute {
    /**
     * Constant names are the attribute keys; renaming one changes lookups.
     */
    file, type, title, device
}
