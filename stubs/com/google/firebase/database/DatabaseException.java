package com.google.firebase.database;

/**
 * Stand-in for the Realtime Database's DatabaseException, thrown when a value can't be converted.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
