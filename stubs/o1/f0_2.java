package o1;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK's LoginResult.
 */
public class f0_2 {

    private final AccessToken accessToken;

    public f0_2(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The access token.
     */
    public AccessToken a() {
        return accessToken;
    }
}
