package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google's One Tap SignInClient. Google's sign-in service is not rebuilt: the One
 * Tap screen is an intent the device answers, and an answered screen gives a stand-in account.
 */
public class SignInClient {

    public static final String ACTION_ONE_TAP = "com.google.android.gms.auth.api.identity.BEGIN_SIGN_IN";
    static final String STAND_IN_ACCOUNT = "stand-in.user@example.com";

    private final Context context;

    SignInClient(Context context) {
        this.context = context;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        return Task.run(() -> new BeginSignInResult(PendingIntent.getActivity(context, 0,
                new Intent(ACTION_ONE_TAP).putExtra("serverClientId", request.serverClientId),
                PendingIntent.FLAG_IMMUTABLE)));
    }

    /**
     * The credential of the account chosen on the One Tap screen; no result means it was closed. A
     * saved password chosen there (the result's "password" extra) comes without an ID token.
     */
    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        if (data == null) {
            throw new ApiException(16, "Cancelled by user.");
        }

        // Every chosen account gives the same fixed token here, while the real client returns the
        // chosen account's own signed ID token.
        return new SignInCredential(data.hasExtra("password") ? null : "stand-in-id-token:" + STAND_IN_ACCOUNT);
    }

    public Task<Void> signOut() {
        return Task.run(() -> null);
    }
}
