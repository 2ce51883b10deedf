package o1;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK's LoginManager.
 */
public class d0_2 {

    private static final d0_2 instance = new d0_2();

    public static d0_2 m() {
        return instance;
    }

    /**
     * Logs out: there is no current access token afterwards.
     */
    public void s() {
        AccessToken.setCurrentAccessToken(null);
    }
}
