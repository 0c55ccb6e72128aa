/*
 * Holder pairing a parent id with its decrypted token, filled by CredentialProvider; both fields
 * are public and mutable.
 */
package app.license;

public final class Credentials {

    public String parentId;
    public String token;

    private Credentials() {}

    public Credentials(String parentId, String token) {
        this.parentId = parentId;
        this.token = token;
    }

}
