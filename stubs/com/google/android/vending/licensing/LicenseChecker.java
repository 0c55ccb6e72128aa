// Stand-in for the Play licensing library's (LVL) checker. There is no Play licence service here: the
// stand-in service always answers NOT_LICENSED. The answer goes through the policy and reaches the
// callback later, on a thread of its own, as the real checker's does. The public key is not validated.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** Delay before the stand-in service answers, in milliseconds. */
    static final long ANSWER_DELAY_MS = 200;

    private final Policy policy;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        // This always asks the service, whereas the library's checker answers allow at once when
        // the policy already allows access.
        final Thread answer = new Thread("LicenseChecker") {
            @Override
            public void run() {
                try {
                    Thread.sleep(ANSWER_DELAY_MS);
                } catch (InterruptedException e) {
                    // answers at once
                }
                policy.processServerResponse(Policy.NOT_LICENSED);
                if (policy.allowAccess())
                    callback.allow(Policy.LICENSED);
                else
                    callback.dontAllow(Policy.NOT_LICENSED);
            }
        };
        answer.start();
    }
}
