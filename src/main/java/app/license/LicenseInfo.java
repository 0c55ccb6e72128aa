/*
 * Mutable holder pairing a string value with an int code.
 */
package app.license;

public final class LicenseInfo {

    public String value;
    public int code;

}
