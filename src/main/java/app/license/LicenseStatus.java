/*
 * Outcomes of a licensing check that DialogFactory turns into dialogs; copyValues returns a fresh
 * array on each call, so callers may change it.
 */
package app.license;

public enum LicenseStatus {
    NO_SOCIO_MALL,
    NO_INTERNET,
    ERROR_USER,
    LICENSE_OK,
    LICENSE_NOT_OK,
    RUNTIME_EXCEPTION;

    /**
     * Returns a clone of the array of all the values in the LicenseStatus enum.
     */
    public static LicenseStatus[] copyValues() {
        return LicenseStatus.values().clone();
    }
}
