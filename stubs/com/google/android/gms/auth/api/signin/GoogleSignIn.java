package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * Stand-in for legacy Google Sign-In. This app signs in through One Tap only, which leaves no
 * legacy account, so there is none.
 */
public class GoogleSignIn {

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
