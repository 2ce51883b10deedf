package a3;

/**
 * Stand-in for One Tap's SignInCredential.
 */
public class k_2 {

    private final String id;
    private final String idToken;

    k_2(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    /**
     * The Google ID token.
     */
    public String v() {
        return idToken;
    }
}
