package a3;

/**
 * Stand-in for One Tap's SignInCredential.
 */
public class k_2 {

    private final String idToken;

    k_2(String idToken) {
        this.idToken = idToken;
    }

    /**
     * The Google ID token.
     */
    public String v() {
        return idToken;
    }
}
