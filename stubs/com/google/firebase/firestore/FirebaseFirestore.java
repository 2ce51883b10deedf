package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore: the app's documents (collection, then document, then fields) are
 * read from firestore.json in its data folder; writes stay in memory.
 */
public class FirebaseFirestore {

    private static final Map<FirebaseApp, FirebaseFirestore> instances = new HashMap<>();

    final FirebaseApp app;
    private Map<String, Object> collections;

    private FirebaseFirestore(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseFirestore getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app, FirebaseFirestore::new);
    }

    public CollectionReference collection(String collectionPath) {
        // No path check here; Firestore throws IllegalArgumentException when the path does not
        // name a collection, such as one with an even number of segments.
        return new CollectionReference(this, collectionPath);
    }

    /**
     * The stored fields of the document, created empty when asked to.
     */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> fields(String collection, String document, boolean create) {
        if (collections == null) {
            collections = app.readJson("firestore.json");
        }

        Map<String, Object> documents = (Map<String, Object>) collections.get(collection);

        if (documents == null && create) {
            documents = new LinkedHashMap<>();
            collections.put(collection, documents);
        }

        Map<String, Object> fields = documents != null ? (Map<String, Object>) documents.get(document) : null;

        if (fields == null && create) {
            fields = new LinkedHashMap<>();
            documents.put(document, fields);
        }

        return fields;
    }
}
