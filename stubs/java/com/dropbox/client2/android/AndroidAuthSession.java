// Stand-in for the Dropbox Core SDK v1 class of the same name (com.dropbox.client2 is not served):
// a plain sign-in that always succeeds. startOAuth2Authentication shows the stand-in AuthActivity,
// which closes at once, like the real flow returning from Dropbox; the caller then finishes the
// sign-in when it resumes and gets a fixed stand-in token.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

    public static final String STAND_IN_TOKEN = "dropbox-stand-in-token";

    private static boolean signInPending = false;

    private String accessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
    }

    public void setOAuth2AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }

    public void startOAuth2Authentication(Context context) {
        signInPending = true;
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean authenticationSuccessful() {
        return signInPending;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (!signInPending) {
            throw new IllegalStateException("No sign-in in progress");
        }
        signInPending = false;
        accessToken = STAND_IN_TOKEN;
    }
}
