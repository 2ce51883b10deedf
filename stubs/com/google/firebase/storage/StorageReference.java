package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a Cloud Storage location.
 */
public class StorageReference {

    private final FirebaseApp app;
    private final String path;

    StorageReference(FirebaseApp app, String path) {
        this.app = app;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = path + "/" + pathString;
        return new StorageReference(app, joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /**
     * The name: the last part of the path.
     */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private File file() {
        return new File(app.dataFile("storage"), path);
    }

    /**
     * The files directly in this folder, by name.
     */
    public Task<ListResult> listAll() {
        return Task.run(() -> {
            app.checkOnline();
            List<StorageReference> items = new ArrayList<>();
            // Files only; subfolders, which Firebase lists as prefixes, are dropped here.
            File[] files = file().listFiles(File::isFile);

            if (files != null) {
                Arrays.sort(files);

                for (File item : files) {
                    items.add(child(item.getName()));
                }
            }

            return new ListResult(items);
        });
    }

    public Task<StorageMetadata> getMetadata() {
        return Task.run(() -> {
            app.checkOnline();
            existingFile();
            return new StorageMetadata(file().length());
        });
    }

    /**
     * Downloads the file into the destination; the result is its size.
     */
    public Task<Long> getFile(File destinationFile) {
        return Task.run(() -> {
            app.checkOnline();
            // Firebase's getFile returns a FileDownloadTask; here the task's result is the copied
            // file's length.
            Files.copy(existingFile().toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return destinationFile.length();
        });
    }

    private File existingFile() throws FileNotFoundException {
        if (!file().isFile()) {
            // Firebase fails with a StorageException of code ERROR_OBJECT_NOT_FOUND instead.
            throw new FileNotFoundException("Object does not exist at location: " + path);
        }

        return file();
    }
}
