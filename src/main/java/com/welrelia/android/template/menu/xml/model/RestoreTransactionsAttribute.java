package com.welrelia.android.template.menu.xml.model;

/**
 * Attribute names of the RestoreTransactions element.
 */
public enum RestoreTransactionsAttribute {
}
