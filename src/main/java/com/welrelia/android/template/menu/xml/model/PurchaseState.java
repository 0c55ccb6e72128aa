/*
 * Purchase states an Item computes: no package id gives FREE, otherwise PURCHASED or TO_PURCHASE.
 */
package com.welrelia.android.template.menu.xml.model;

public enum PurchaseState {
    TO_PURCHASE, PURCHASED, FREE
}
