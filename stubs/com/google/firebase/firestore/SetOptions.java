package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's write options: only merge is used.
 */
public class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
