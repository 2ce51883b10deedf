package com.google.firebase.auth;

/**
 * Stand-in for Google's Firebase credential provider.
 */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // The access token is dropped here, while the real provider keeps both tokens.
        return new AuthCredential("google.com", idToken);
    }
}
