package com.google.firebase.storage;

/**
 * Stand-in for a Cloud Storage file's metadata.
 */
public class StorageMetadata {

    private final long size;

    StorageMetadata(long size) {
        this.size = size;
    }

    /**
     * The size in bytes.
     */
    public long getSizeBytes() {
        return size;
    }
}
