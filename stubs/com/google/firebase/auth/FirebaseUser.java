package com.google.firebase.auth;

/**
 * Stand-in for a Firebase user.
 */
public class FirebaseUser {

    private final String uid;
    private final String providerId;

    FirebaseUser(String uid, String providerId) {
        this.uid = uid;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the given ID; Firebase's FirebaseUser always returns "firebase".
     */
    public String getProviderId() {
        return providerId;
    }
}
