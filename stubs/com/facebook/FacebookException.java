// Stand-in for the Facebook SDK (sign-in and share): the members the game calls; see CallbackManager.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
