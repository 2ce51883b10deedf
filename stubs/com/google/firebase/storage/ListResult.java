package com.google.firebase.storage;

import java.util.List;

/**
 * Stand-in for a Cloud Storage listing.
 */
public class ListResult {

    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = items;
    }

    /**
     * The files.
     */
    public List<StorageReference> getItems() {
        return items;
    }
}
