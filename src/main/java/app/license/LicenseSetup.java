/*
 * Holds the licensing server address in one static field that init fills from the system property
 * "sociomall.server", or from a built-in default when the property is unset. getServerUrl returns
 * whatever the last init read, and null if init has never run.
 */
package app.license;

/**
 * Settings of the Soc.io Mall licensing API, read again by each init. The Mall server address comes from the
 * system property "sociomall.server" (a server on this machine in tests), and is the Mall's own
 * address otherwise.
 */
public final class LicenseSetup {

    private static final String MALL_SERVER = "https://store.example";

    private static String serverUrl;

    public static void init() {
        // The property is read again on every call, so a test can set it and then call init to
        // switch servers.
        serverUrl = System.getProperty("sociomall.server", MALL_SERVER);
    }

    /** The address read by the last init. */
    public static String getServerUrl() {
        return serverUrl;
    }
}
