/*
 * Saves login data after confirmation. It takes the typed password into the given credentials
 * object, saves the object through the activity's credentials store, and writes the login and
 * password into the current config.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;
import android.widget.EditText;

import pl.allelin.p24lib.storage.StoredCredentials;

final class SaveCredentialsClickListener implements DialogInterface.OnClickListener {
    final private TransferActivity activity;
    final private EditText passwordField;
    private StoredCredentials credentials;

    SaveCredentialsClickListener(TransferActivity activity, EditText passwordField, StoredCredentials credentials) {
        this.activity = activity;
        this.passwordField = passwordField;
        this.credentials = credentials;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Read at click time, so edits made while the dialog is open are saved. The credentials
        // object is changed in place.
        credentials.password = passwordField.getText().toString();
        // Both this call and the next read activity.currentConfig, which must be set when the
        // button is pressed.
        activity.credentialsStore.saveCredentials(activity.currentConfig, credentials, activity);
        activity.currentConfig.writeCredentials(credentials.login, credentials.password);
    }
}
