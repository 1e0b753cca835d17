// Stand-in for the Facebook SDK 4.x AccessToken (the served SDK reaches only graph.facebook.com):
// holds the current token, which the stand-in LoginManager sets on sign-in.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
