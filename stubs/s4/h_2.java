package s4;

import com.google.firebase.database.DataSnapshot;

/**
 * Stand-in for the Realtime Database's ValueEventListener.
 */
public interface h_2 {
    /** The data changed. */
    void b(DataSnapshot snapshot);

    /** The listener was cancelled. */
    void a(a_2 error);
}
