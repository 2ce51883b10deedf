package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

/**
 * Stand-in for One Tap's BeginSignInResult.
 */
public class BeginSignInResult {

    private final PendingIntent pendingIntent;

    BeginSignInResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /**
     * The intent that opens the One Tap screen.
     */
    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
