package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Cloud Storage: the app's files are the storage/ folder in its data folder.
 */
public class FirebaseStorage {

    private final FirebaseApp app;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseStorage getInstance(FirebaseApp app) {
        // A new object each call, where Firebase keeps one instance per app.
        return new FirebaseStorage(app);
    }

    public StorageReference getReference() {
        return new StorageReference(app, "");
    }
}
