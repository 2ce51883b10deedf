package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Realtime Database: the app's tree is read from database.json in its data
 * folder.
 */
public class FirebaseDatabase {

    private static final Map<FirebaseApp, FirebaseDatabase> instances = new HashMap<>();

    final FirebaseApp app;
    private Map<String, Object> tree;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app, FirebaseDatabase::new);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    String getUrl() {
        String url = app.getOptions().databaseUrl;
        return url != null ? url : "";
    }

    /**
     * The value at the path, null when there is none; ".info/connected" is the device's network
     * state.
     */
    Object valueAt(String path) {
        if (path.equals(".info/connected")) {
            // Reports the device's network state, while the real database reports whether its own
            // connection to the server is up, which can lag behind the network.
            return app.isOnline();
        }

        if (tree == null) {
            tree = app.readJson("database.json");
        }

        Object value = tree;

        for (String part : path.isEmpty() ? new String[0] : path.split("/")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(part) : null;
        }

        // An empty node does not exist.
        return value instanceof Map && ((Map<?, ?>) value).isEmpty() ? null : value;
    }
}
