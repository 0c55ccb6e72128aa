/*
 * Builds a content URI for license data from a static, settable package prefix, using a fixed
 * authority until one is set.
 */
package app.license;

public final class LicenseUri {

    private static String packagePrefix = "";

    public static String getLicenseUri() {
        return packagePrefix.equals("")
                ? "content://com.calviria.sociomall.license/"
                : "content://" + packagePrefix + ".license/";
    }

    /**
     * Must not be null, since getLicenseUri calls equals on the stored prefix.
     */
    public static void setPackagePrefix(String value) {
        packagePrefix = value;
    }

}
