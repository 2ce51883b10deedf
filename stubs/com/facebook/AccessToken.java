package com.facebook;

import java.util.Date;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's access token; the current one is kept in memory.
 */
public class AccessToken {

    /**
     * The current token is kept only in this field, whereas the Facebook SDK also caches it on the
     * device.
     */
    private static AccessToken current;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    /**
     * A new token for the stand-in user, valid for an hour.
     */
    public static AccessToken createForStandInUser() {
        return new AccessToken(UUID.randomUUID().toString(), new Date(System.currentTimeMillis() + 3600_000L));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /**
     * The token text.
     */
    public String getToken() {
        return token;
    }

    /**
     * Whether the token has expired.
     */
    public boolean isExpired() {
        return new Date().after(expires);
    }
}
