package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK's LoginManager.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Logs out: there is no current access token afterwards.
     */
    public void logOut() {
        // Only the access token is cleared here; the Facebook SDK's logOut also clears the current
        // profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
