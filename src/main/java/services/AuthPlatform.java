/*
 * Declares Google and Facebook sign-in, sign-out, and the activity-result hook those flows return
 * through.
 */
package services;

import android.content.Intent;

/**
 * A platform's own sign-in flows.
 */
public interface AuthPlatform {
    void signInWithGoogle();

    void signInWithFacebook();

    void signOut();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
