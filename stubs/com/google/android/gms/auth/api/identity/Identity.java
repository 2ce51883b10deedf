package com.google.android.gms.auth.api.identity;

import android.content.Context;

/**
 * Stand-in for Identity: gives the One Tap sign-in client.
 */
public class Identity {

    public static SignInClient getSignInClient(Context context) {
        return new SignInClient(context);
    }
}
