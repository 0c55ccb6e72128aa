// Stand-in for the Play licensing library's (LVL) policy: turns the licence server's response code into
// an allow/deny decision.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    /**
     * The library's form also takes ResponseData.
     */
    void processServerResponse(int response);

    boolean allowAccess();
}
