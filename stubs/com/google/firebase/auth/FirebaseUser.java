package com.google.firebase.auth;

/**
 * Stand-in for a Firebase user.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String providerId;

    FirebaseUser(String uid, String email, String providerId) {
        this.uid = uid;
        this.email = email;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getProviderId() {
        return providerId;
    }
}
