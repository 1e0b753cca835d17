// Stand-in for the Facebook SDK 4.x FacebookException (the served SDK reaches only graph.facebook.com).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
