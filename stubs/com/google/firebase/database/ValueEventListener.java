package com.google.firebase.database;

/**
 * Stand-in for the Realtime Database's ValueEventListener.
 */
public interface ValueEventListener {
    /** The data changed. */
    void onDataChange(DataSnapshot snapshot);

    /** The listener was cancelled. */
    void onCancelled(DatabaseError error);
}
