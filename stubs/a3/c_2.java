package a3;

import android.app.PendingIntent;

/**
 * Stand-in for One Tap's BeginSignInResult.
 */
public class c_2 {

    private final PendingIntent pendingIntent;

    c_2(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /**
     * The intent that opens the One Tap screen.
     */
    public PendingIntent q() {
        return pendingIntent;
    }
}
