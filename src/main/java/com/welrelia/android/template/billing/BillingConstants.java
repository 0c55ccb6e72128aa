/*
 * Holds -1, the request id returned when a billing response lacks REQUEST_ID.
 */
package com.welrelia.android.template.billing;

/**
 * Холдер констант
 */
public final class BillingConstants {
    public static long unknownRequestId = -1L;
}
