// Stand-in for the Play licensing library's (LVL) result callback: the three answers a check can end in.
package com.google.android.vending.licensing;

/**
 * Lacks the library's ERROR_ constants.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
