// Stand-in for the Play licensing library's (LVL) obfuscator: holds the salt and the ids the policy's
// stored values are bound to. The stand-in policy stores nothing, so nothing is obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator {
    final byte[] salt;
    final String applicationId;
    final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
