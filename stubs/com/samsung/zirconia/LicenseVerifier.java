// Stand-in for the Zirconia SDK's online licence verifier. There is no Zirconia licence server here:
// the verifier always answers a refusal and writes no licence file.
package com.samsung.zirconia;

final class LicenseVerifier {
    /** The refusal the stand-in server answers (50 would mean a licence file was issued). */
    static final int NOT_LICENSED = 81;

    LicenseVerifier(String licenseId, String licenseKey, String verifyData, int verifyOption,
            String verifyExtra, String licenseFile, String codePath) {
    }

    int verify() {
        return NOT_LICENSED;
    }
}
