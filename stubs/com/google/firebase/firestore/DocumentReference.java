package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a Firestore document.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return Task.run(() -> {
            firestore.app.checkOnline();
            Map<String, Object> fields = firestore.fields(collection, id, false);
            return new DocumentSnapshot(fields != null ? new LinkedHashMap<>(fields) : null);
        });
    }

    /**
     * Merges the fields into the stored ones (SetOptions.merge()).
     */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        return Task.run(() -> {
            firestore.app.checkOnline();
            Map<String, Object> fields = firestore.fields(collection, id, true);

            // Nested maps replace the stored ones whole here, while a real merge combines them
            // field by field.
            fields.putAll(data);
            return null;
        });
    }
}
