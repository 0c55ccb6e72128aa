// Stand-in for the Play licensing library's (LVL) server-managed policy: access is allowed only after
// the last server response was LICENSED (no cached grace period).
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    private int lastResponse = RETRY;

    /**
     * Stores nothing, whereas the library's policy saves responses in preferences.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }

    @Override
    public void processServerResponse(int response) {
        lastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return lastResponse == LICENSED;
    }
}
