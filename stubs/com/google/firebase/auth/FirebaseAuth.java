package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication: the users live in memory, one account per provider and
 * identity, and the error codes are Firebase's.
 */
public class FirebaseAuth {

    private static final Map<FirebaseApp, FirebaseAuth> instances = new HashMap<>();

    private final FirebaseApp app;
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /**
     * Held only in memory, so a new process starts signed out, while Firebase Authentication keeps
     * the signed-in user on the device.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app, FirebaseAuth::new);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    private AuthResult signInAs(String providerId, String identity) {
        currentUser = users.computeIfAbsent(providerId + ":" + identity,
                key -> new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), providerId));
        return new AuthResult(currentUser);
    }

    private Task<AuthResult> signIn(String providerId, String identity) {
        return Task.run(() -> {
            app.checkOnline();
            return signInAs(providerId, identity);
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Any token is accepted without checking here, while the real call verifies the token with
        // the provider and fails on an invalid one.
        return signIn(credential.getProvider(), credential.token);
    }

    public Task<AuthResult> signInAnonymously() {
        // Each call makes a new anonymous user here, while the real call returns the current user
        // when an anonymous user is already signed in.
        return signIn("anonymous", UUID.randomUUID().toString());
    }

    /**
     * The provider's own sign-in page is not rebuilt: the user who comes back is a stand-in
     * account of that provider.
     */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return signIn(provider.getProviderId(), "stand-in-account");
    }

    private static void checkEmail(String email) throws FirebaseAuthException {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return Task.run(() -> {
            app.checkOnline();
            checkEmail(email);

            if (passwords.containsKey(email)) {
                throw new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            }

            if (password == null || password.length() < 6) {
                throw new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more.");
            }

            passwords.put(email, password);
            return signInAs("password", email);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return Task.run(() -> {
            app.checkOnline();
            checkEmail(email);

            if (!passwords.containsKey(email)) {
                throw new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier.");
            }

            if (!passwords.get(email).equals(password)) {
                throw new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid.");
            }

            return signInAs("password", email);
        });
    }
}
