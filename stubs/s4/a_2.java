package s4;

/**
 * Stand-in for the Realtime Database's DatabaseError.
 */
public class a_2 {

    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
