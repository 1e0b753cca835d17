// Stand-in for the Dropbox Core SDK v1 sign-in screen (com.dropbox.client2 is not served): it
// closes at once, so the app resumes as after a granted Dropbox sign-in.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
