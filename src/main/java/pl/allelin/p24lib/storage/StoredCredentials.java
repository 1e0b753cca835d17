/*
 * Mutable login and password pair that CredentialStore reads and writes; both public fields may be
 * null.
 */
package pl.allelin.p24lib.storage;

public final class StoredCredentials {
    public String login;
    public String password;

    public StoredCredentials() {
    }

    public StoredCredentials(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
