// Stand-in for the Dropbox Core SDK v1 class of the same name (com.dropbox.client2 is not served):
// holds the app key and secret, which the stand-in does not check.
package com.dropbox.client2.session;

public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
