package com.google.firebase.storage;

import i4.f_2;

/**
 * Stand-in for Cloud Storage: the app's files are the storage/ folder in its data folder.
 */
public class FirebaseStorage {

    private final f_2 app;

    private FirebaseStorage(f_2 app) {
        this.app = app;
    }

    public static FirebaseStorage getInstance(f_2 app) {
        return new FirebaseStorage(app);
    }

    public StorageReference getReference() {
        return new StorageReference(app, "");
    }
}
