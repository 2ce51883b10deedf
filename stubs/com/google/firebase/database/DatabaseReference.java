package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for a Realtime Database location.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String joined = path + "/" + pathString;
        return new DatabaseReference(database, joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    private String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private DataSnapshot snapshot() {
        return new DataSnapshot(getKey(), database.valueAt(path));
    }

    public Task<DataSnapshot> get() {
        return Task.run(() -> {
            database.app.checkOnline();
            return snapshot();
        });
    }

    /**
     * Adds a value listener: it hears the current value.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // Fires once with the current value, while the real listener also hears every later change
        // until it is removed.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot()));
        return listener;
    }

    @Override
    public String toString() {
        return database.getUrl() + (path.isEmpty() ? "" : "/" + path);
    }
}
