// Stand-in for the Dropbox Core SDK v1 class of the same name (com.dropbox.client2 is not served):
// the checked exception its calls throw.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }
}
