package com.google.firebase.auth;

/**
 * Stand-in for Facebook's Firebase credential provider.
 */
public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
