package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the Buy element.
 */
public enum BuyAttribute {

}
