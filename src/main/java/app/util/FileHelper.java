/*
 * Provides file-system utilities for copying, listing, deleting and probing files, plus a one-time
 * builder of a folder tree under the app's external files directory. The copy and delete helpers
 * route failures through throwIfEnabled, which either throws a RuntimeException with the message
 * or returns false. This lets each caller choose between exceptions and a boolean result.
 * listFiles filters names by lowercase suffix and feeds both copyDirectory and
 * deleteFilesInDirectory. createAssetFolders parses an XML asset into nested maps with
 * parseFolderTree, and createFolders then walks those maps to make the directories.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.ralverex.FriendsApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import messages.MessageNotifier;

public class FileHelper {

    /**
     * Streams source into target in 1 KB chunks, optionally skipping leading source bytes, and
     * creates or truncates the target. Both streams close in nested finally blocks, output before
     * input, even when a read or write throws.
     */
    public static void copyFile(File source, File target, Integer skipBytes) throws IOException {
        InputStream inputFile = new FileInputStream(source);
        try {
            OutputStream outputFile = new FileOutputStream(target);
            try {
                if (skipBytes != null) {
                    inputFile.skip(skipBytes.longValue());
                }
                int bytesRead;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of file, which ends the loop.
                while ((bytesRead = inputFile.read(buffer)) > 0) {
                    outputFile.write(buffer, 0, bytesRead);
                }
            } finally {
                outputFile.close();
            }
        } finally {
            inputFile.close();
        }
    }

    public static boolean copyDirectory(File directoryFrom, File directoryTo, String extension, boolean throwIfException){
        // This lambda binds the throw flag, so each failure below is a single return that yields
        // false or throws.
        FluentStream.Mapper<Boolean, String> ex = e -> throwIfEnabled(throwIfException, e);

        if (directoryFrom == null) {
            return ex.apply("directoryFrom == null");
        }
        if (directoryTo == null) {
            return ex.apply("directoryTo == null");
        }
        if (!directoryFrom.exists()) {
            return ex.apply("directoryFrom is not exist");
        }
        // The target is created, with its parents, before the isDirectory checks, so a later
        // failure leaves that new directory in place.
        if (!directoryTo.exists() && !directoryTo.mkdirs()) {
            return ex.apply("cannot mkdirs directoryTo");
        }
        if (!directoryFrom.isDirectory()) {
            return ex.apply("directoryFrom is not directory");
        }
        if (!directoryTo.isDirectory()) {
            return ex.apply("directoryTo is not directory");
        }
        File[] files = listFiles(directoryFrom, extension);
        // Finding no match counts as a failure: for example, a source holding only .txt files with
        // extension ".png" returns false.
        if (files.length == 0) {
            return ex.apply("No files found in directoryFrom");
        }
        // Copying stops at the first failing file, and files already copied stay in place.
        for(File file: files) {
            String fileName = file.getName();
            File destinationFile = new File(directoryTo, fileName);
            try {
                copyFile(file, destinationFile, null);
            } catch (Exception e) {
                return ex.apply(e.getMessage());
            }
        }
        return true;
    }

    public static void createAssetFolders() {
        // try-with-resources closes the asset stream whether parsing succeeds or throws.
        try (InputStream foldersXml = FriendsApplication.getContext().getAssets().open("folders.xml")) {
            Node doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(foldersXml);
            HashMap<String, Object> root = new HashMap<>();
            // The Document's last child is its root element. parseFolderTree stores it under its
            // node name, so the tree for an element named root is read back with get("root").
            parseFolderTree(root, doc.getLastChild());
            Map<String, Object> realRoot = (Map<String, Object>)root.get("root");

            String externalDirName = "assets_original";
            Context context = FriendsApplication.getContext();
            File newDir = new File(context.getExternalFilesDir(null), externalDirName);

            // Whether the directory already existed is recorded before mkdir, because an existing
            // directory skips folder creation entirely and makes this a one-time step.
            boolean existed = newDir.exists();

            if (!existed){
                // mkdir makes only this one level, directly inside the external files directory.
                if(newDir.mkdir()) {
                    Log.i(TAG, "External Directory created: " + newDir.getAbsolutePath());
                } else {
                    String err =  "External Directory creation failed: " + newDir.getAbsolutePath();
                    Log.i(TAG, err);
                    MessageNotifier.show(err);
                    return;
                }
            }

            if (!existed) {
                createFolders(realRoot, externalDirName);
                MessageNotifier.show("Assets' directories are created." +
                        " ExternalDir: " + newDir.getAbsolutePath() + "." +
                        "\nYou can use 'copy_folders_to_adb.bat' to copy files to adb external folder." +
                        "\nAnd then relaunch app");
            }
        } catch (Exception e) {
            MessageNotifier.show("Exception: " + e);
            e.printStackTrace();
        }
    }

    private static final String TAG = "FileHelper";

    /**
     * Recursively makes one directory per map key under path, relative to the external files
     * directory. A null map value marks a leaf. A failed mkdir returns from this level and skips
     * the remaining siblings.
     */
    private static void createFolders(Map<String, Object> root, String path) {
        String externalFilesDir = FriendsApplication.getContext().getExternalFilesDir(null).getAbsolutePath();
        Set<String> folders = root.keySet();
        for(String folder: folders) {
            // substring(7) drops the seven characters of "folder_", so under path assets_original
            // the key folder_a__PLUS__b creates assets_original/a+b.
            String fixedFolder = folder.startsWith("folder_") ? folder.substring(7) : folder;
            if (fixedFolder.contains("__PLUS__")) {
                fixedFolder = fixedFolder.replace("__PLUS__", "+");
            }
            String totalPath = path + "/" + fixedFolder;
            File newDir = new File(externalFilesDir + "/" + totalPath);
            if (!newDir.exists()) {
                if(newDir.mkdir()) {
                    Log.i(TAG, "mkdir success: " + totalPath);
                } else {
                    Log.e(TAG, "mkdir fail: " + totalPath);
                    return;
                }
            }
            Map<String, Object> nestedFolder = (Map<String, Object>) root.get(folder);
            if (nestedFolder == null) continue;
            createFolders(nestedFolder, totalPath);
        }
    }

    /**
     * удалить файл
     * @param file файл
     * @return true если файл удалён, иначе false
     */
    public static boolean deleteFile(File file){
        // Returns false for null, or when delete throws, instead of propagating the error.
        if (file == null) return false;
        try {
            return file.delete();
        } catch (Exception e){
            return false;
        }
    }

    public static boolean deleteFilesInDirectory(File directory, String extension, boolean throwIfException) {
        FluentStream.Mapper<Boolean, String> ex = e -> throwIfEnabled(throwIfException, e);

        if (directory == null) {
            return ex.apply("directory == null");
        }
        if (!directory.exists()) {
            return ex.apply("directory is not exist");
        }
        try {
            File[] files = listFiles(directory, extension);
            for(File file: files) {
                // Matching subdirectories are skipped: they are neither deleted nor entered.
                if (file.isDirectory()){
                    continue;
                }
                // Stops at the first file that cannot be deleted, and earlier deletions are not
                // undone.
                if (!file.delete()) {
                    return ex.apply("fail on delete file: " + file.getName());
                }
            }
            return true;
        } catch (Exception e) {
            return ex.apply(e.getMessage());
        }
    }

    /**
     * Builds a nested map that mirrors the elements named root or folder_*: each maps to a child
     * map, or to null when it has no child nodes at all. Other nodes are ignored but still count
     * as children, so an element holding only whitespace text gets an empty map instead of null.
     */
    private static void parseFolderTree(HashMap<String, Object> current, Node node) {
        String nodeName = node.getNodeName();
        if (!nodeName.equals("root") && !nodeName.startsWith("folder_")) return;
        NodeList children = node.getChildNodes();
        if (children.getLength() == 0) {
            current.put(nodeName, null);
            return;
        }
        HashMap<String, Object> nestedMap = new HashMap<>();
        current.put(nodeName, nestedMap);
        for(int i = 0; i < children.getLength(); i++) {
            parseFolderTree(nestedMap, children.item(i));
        }
    }

    public static byte[] readFileBytes(File file) {
        try {
            long longLen = file.length();
            // A file over Integer.MAX_VALUE bytes cannot fit one array; the IOException thrown
            // here is caught below, so the caller just gets null.
            if (longLen > Integer.MAX_VALUE) {
                throw new IOException("File is too large!");
            }
            int length = (int) longLen;

            byte[] data = new byte[length];

            InputStream inputStream = new FileInputStream(file);
            try {
                int offset = 0;
                int numRead;
                // read may return fewer bytes than requested, so offset advances until all length
                // bytes are read or read returns -1.
                while (offset < length
                        && (numRead = inputStream.read(data, offset, length - offset)) >= 0) {
                    offset += numRead;
                }     // ensure all the bytes have been read in
                // A file that shrank during the read leaves offset below length and is reported as
                // a failure, which returns null.
                if (offset < length) {
                    throw new IOException("Could not completely read file "
                            + file.getName());
                }

                return data;
            } finally {
                // Close the input stream
                inputStream.close();
            }
        } catch (Exception e) {
            // Every failure, including a missing file, returns null.
            return null;
        }
    }
    /**
     * Returns null only if length throws; a missing file gives 0 from File.length.
     */
    public static Long fileLength(File file) {
        try {
            return file.length();
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Returns an empty array for a null dir; otherwise returns the entries, files and
     * subdirectories alike, whose names pass matchesSuffix.
     */
    public static File[] listFiles(File dir, String extension) {
        if (dir == null) {
            return new File[0];
        }
        File[] files = dir.listFiles((file, name) -> matchesSuffix(extension, file, name));
        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }
        }
        return files;
    }

    /**
     * A file counts as readable only if it opens and yields at least one character, so an empty
     * file returns false.
     */
    public static boolean isFileReadable(File file) {
        try (Reader reader = new FileReader(file)) {
            char[] buff = new char[10];
            return reader.read(buff, 0, 1) > 0;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Probes by creating, writing and deleting a temporary file, and returns true only if that
     * delete succeeds. The finally block repeats the delete so the file is also removed after a
     * failed write.
     */
    public static boolean isDirectoryWritable(File tempDirectory) {
        if (tempDirectory == null) {
            return false;
        }
        File tempFile = null;
        try {
            if (!tempDirectory.exists()) {
                // When mkdirs fails, createTempFile throws, and the method returns false.
                tempDirectory.mkdirs();
            }
            tempFile = File.createTempFile("aaaa", ".txt", tempDirectory);
            try (Writer writer = new FileWriter(tempFile)) {
                writer.write("hello\nagain\n");
            }

            return deleteFile(tempFile);
        } catch (Exception ex) {
            return false;
        } finally {
            deleteFile(tempFile);
        }
    }

    /**
     * Returns null instead of throwing, so callers must treat null as unknown, which is distinct
     * from false.
     */
    public static Boolean fileExists(File file) {
        try {
            return file.exists();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the name is lowercased, so extension ".png" matches IMAGE.PNG while ".PNG" matches
     * nothing. A null extension accepts every name.
     */
    private static boolean matchesSuffix(String extension, File dir, String name) {
        if (extension == null) {
            return true;
        }
        String nameNormalized = name.toLowerCase();
        return nameNormalized.endsWith(extension);
    }


    /**
     * The Boolean return type lets callers write return ex.apply(msg), which yields false when
     * throwing is off.
     */
    private static Boolean throwIfEnabled(boolean throwIfException, String message) {
        if (throwIfException) {
            throw new RuntimeException(message);
        }
        return false;
    }
}
