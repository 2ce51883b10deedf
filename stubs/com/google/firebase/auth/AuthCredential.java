package com.google.firebase.auth;

/**
 * Stand-in for a provider's credential: the provider and its token.
 */
public class AuthCredential {

    private final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
