// Stand-in for the Zirconia SDK's native licence-file checks. The native library is not here, so no
// licence file can be verified: a missing file and any present one both fail.
package com.samsung.zirconia;

final class NativeInterface {
    static boolean checkLicenseFile(String licenseFile, String licenseId, String licenseKey) {
        return false;
    }

    static boolean checkLicenseFile2(String licenseFile, String codePath) {
        return false;
    }
}
