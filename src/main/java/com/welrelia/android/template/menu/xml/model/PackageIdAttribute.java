package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the PackageId element.
 */
public enum PackageIdAttribute {
    /**
     * Item and Buy read both; renaming either breaks the package id lookup.
     */
    device, packageId
}
