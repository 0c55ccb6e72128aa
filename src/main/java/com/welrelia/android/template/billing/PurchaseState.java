/*
 * Purchase outcomes, decoded from integers by position.
 */
package com.welrelia.android.template.billing;

/**
 * Доступные состояния покупки
 *
 */
public enum PurchaseState {
    PURCHASED, // Куплено
    CANCELED, // Отменено
    REFUNDED; // Возвращено

    public static PurchaseState fromOrdinal(int val) {
        PurchaseState[] purchaseState = values();
        // Positions 0, 1 and 2 give PURCHASED, CANCELED and REFUNDED; anything else, such as 3 or
        // -1, gives CANCELED.
        if ((val >= 0) && (val < purchaseState.length))
                return purchaseState[val];
        else
                return CANCELED;
    }
}
