/*
 * Loads the catalog for the current platform from the "Catalog" Firebase app through three
 * parallel steps. The first lists the Storage folder for the platform and downloads each file
 * whose local size differs. The second flattens the Realtime Database node at the same path into
 * databaseItems. The third flattens this device's Firestore document into firestoreItems. A shared
 * pending count ties the callbacks together, and finishLoading reports success when it reaches
 * zero, or failure on the first error. uploadCatalogValue merges one value into the device's
 * document. initFirebaseApp registers the named app from game settings, and other classes call it
 * before using "Catalog".
 */
package com.ralverex.firebase;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import game.GameController;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger;

import services.FirebaseConfig;

import app.util.FluentStream;
import app.util.MiscHelper;

public class FirestoreCatalog implements FirestoreCatalogProvider.FirestoreCatalogApi
{
    private final Logger logger = Logger.create("FirestoreCatalog");
    private final List<String> databaseItems = new ArrayList<>();
    private final List<String> firestoreItems = new ArrayList<>();
    // Outstanding load steps; set to Integer.MIN_VALUE once loading has finished or failed.
    private int pendingTasks = 0;
    /**
     * Holds "/Android/" on the default platform and "/<platform name>/" otherwise. It names both
     * the Storage folder and the database node.
     */
    final String storagePathPrefix = FriendsApplication.isDefaultPlatform() ? "/Android/"
                : String.format("/%s/", FriendsApplication.getPlatformName());
    /**
     * The Firestore collection that holds one document per device.
     */
    final String platformName = FriendsApplication.isDefaultPlatform() ? "Android"
                : FriendsApplication.getPlatformName();

    @Override
    public void loadCatalog()
    {
        // Fails at once, without showing the long-operation UI or touching the count.
        if (!BigFishNativeBridge.IsInternetConnectionPresent())
        {
            logger.warning("No internet");
            BigFishNativeBridge.callGameFunction("OnCatalogLoadingFailed");
            return;
        }

        FriendsApplication application = FriendsApplication.getInstance();
        initFirebaseApp();
        FirebaseApp firebaseApp = FirebaseApp.getInstance("Catalog");
        FirebaseDatabase database = FirebaseDatabase.getInstance(firebaseApp);
        FirebaseFirestore firestore = FirebaseFirestore.getInstance(firebaseApp);
        DatabaseReference databaseRef = database.getReference();

        BigFishNativeBridge.ShowLongOperationUI();
        // Trace with no remote files: three counted steps give 3. The database and Firestore
        // callbacks bring it to 1. The listing's own decrement gives 0, its closing increment and
        // onLoadStepDone take it to 1 and back to 0, and success is reported.
        pendingTasks = 0;
        downloadFiles();

        // Each step is counted before its request starts, which keeps the count above zero while
        // any requested step remains.
        incrementPending();
        databaseRef.child(storagePathPrefix).get().addOnCompleteListener(this::onDatabaseItemsLoaded);

        incrementPending();
        // The device identifier names the Firestore document, the same document uploadCatalogValue
        // writes.
        String uniqueId = MiscHelper.getDeviceIdentifier(application);

        firestore.collection(platformName).document(uniqueId)
                .get().addOnCompleteListener(this::onFirestoreItemsLoaded);
    }

    @Override
    public int getDatabaseItemCount()
    {
        return databaseItems.size();
    }

    /**
     * The index runs from 0 to getDatabaseItemCount() - 1. The flat layout is described at
     * onDatabaseItemsLoaded.
     */
    @Override
    public String getDatabaseItem(int i)
    {
        return databaseItems.get(i);
    }

    @Override
    public int getFirestoreItemCount()
    {
        return firestoreItems.size();
    }

    /**
     * Entries alternate field name and value, so even indices hold names.
     */
    @Override
    public String getFirestoreItem(int i)
    {
        return firestoreItems.get(i);
    }

    /*
    Stores the value under the current game alias in this device's document of the platform collection.
     */
    @Override
    public void uploadCatalogValue(String value)
    {
        FriendsApplication application = FriendsApplication.getInstance();
        initFirebaseApp();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));

        String uniqueId = MiscHelper.getDeviceIdentifier(application);
        String gameAlias = BigFishNativeBridge.GetCurrentGameAlias();
        logger.info("CATALOG :: uniqueIdentifier = " + uniqueId);

        DocumentReference reference = firestore.collection(platformName).document(uniqueId);
        // The write waits for this read. If the read fails, the error is logged and nothing is
        // written.
        reference.get().addOnCompleteListener(task -> onDocumentReferenceChecked(firestore, uniqueId, reference, gameAlias,
                value, task));
    }

    /**
     * Merging keeps fields stored under other aliases, and only the field named by gameAlias is
     * replaced. Example: alias "g1" with value "v" writes {"g1": "v"}.
     */
    private void onDocumentReferenceChecked(FirebaseFirestore firestore, String uniqueId,
                                            DocumentReference reference,
                                            String gameAlias,
                                            String value,
                                            Task task)
    {
        boolean isFailed = !checkTaskSuccess(task, "GetDocumentReference");

        if (isFailed) return;

        DocumentSnapshot document = (DocumentSnapshot)task.getResult();
        boolean docExists = document != null && document.exists();

        if (!docExists)
        {
            firestore.collection(platformName).document(uniqueId);
        }

        Map<String, Object> data = Collections.singletonMap(gameAlias, value);
        reference.set(data, SetOptions.merge())
                .addOnCompleteListener(this::onUploadComplete);
    }

    /**
     * The outcome is only logged, and the game is not notified.
     */
    private void onUploadComplete(Task task)
    {
        if (!checkTaskSuccess(task, "Uploading error"))
        {
            return;
        }

        logger.info("Document successfully written!");
    }

    private void incrementPending()
    {
        pendingTasks += 1;
    }

    private void decrementPending()
    {
        pendingTasks -= 1;
    }

    /**
     * Logs the action name with the exception text, or with an empty text when the task holds no
     * exception.
     */
    private <T> boolean checkTaskSuccess(Task<T> task, String actionNameForLog)
    {
        if (!task.isSuccessful())
        {
            Exception exception = task.getException();
            String exceptionMessage = exception != null ? exception.toString() : "";
            logger.error(actionNameForLog + " - " + exceptionMessage);
            return false;
        }

        return true;
    }

    /**
     * Files go to "downloads" under the custom storage path when that is enabled, otherwise under
     * the app's files directory.
     */
    private void downloadFiles()
    {
        StorageReference rootRef = FirebaseStorage.getInstance(FirebaseApp.getInstance("Catalog")).getReference();
        StorageReference dirRef = rootRef.child(storagePathPrefix);

        File storageDirectory = FriendsApplication.getInstance().getFilesDir();

        if (FriendsApplication.useCustomStorage())
        {
            storageDirectory = new File(FriendsApplication.getCustomStoragePath());
        }

        File localDirectory = new File(storageDirectory, "downloads");

        if (!localDirectory.exists())
        {
            localDirectory.mkdirs();
        }

        // This count belongs to the listing and is released at the start of onDownloadListed.
        incrementPending();
        dirRef.listAll().addOnCompleteListener(task -> onDownloadListed(localDirectory, task));
    }

    /**
     * Called before every use of the "Catalog" app. It registers that name only while the count
     * from FirebaseApp.getApps is below two.
     */
    public static void initFirebaseApp() {
        FriendsApplication application = FriendsApplication.getInstance();

        if (FirebaseApp.getApps(application).size() < 2)
        {
            FirebaseOptions options = FirestoreCatalog.createFirebaseOptions();
            FirebaseApp.initializeApp(application, options, "Catalog");
        }
    }

    private void onDownloadListed(File localDirectory, Task task)
    {
        // Releases the listing's own count. The check for completion follows the file loop.
        decrementPending();

        if (!checkTaskSuccess(task, "Downloading list error"))
        {
            finishLoading(true);
            return;
        }

        ListResult dirRefList = (ListResult)task.getResult();

        if (dirRefList == null)
        {
            logger.error("Downloading list error - result = null");
            finishLoading(true);
            return;
        }

        List<StorageReference> filesReferences = dirRefList.getItems();

        for (StorageReference fileReference : filesReferences)
        {
            // Names are lowercased for the local path, so remote names that differ only by case
            // share one local file.
            String filename = fileReference.getName().toLowerCase();
            File fullPath = new File(localDirectory, filename);

            // Each file holds one count until its metadata check, and any download it triggers,
            // has finished.
            incrementPending();
            fileReference
                    .getMetadata()
                    .addOnCompleteListener(t -> onMetadataFetched(filename, fullPath, fileReference, t));
        }

        // Paired as in onMetadataFetched: reports the outcome when the listing was the last step.
        incrementPending();
        onLoadStepDone();
    }

    /**
     * A missing local file counts as size 0. A zero-byte remote file with no local copy therefore
     * matches and is not downloaded.
     */
    private void onMetadataFetched(String filename, File fullPath, StorageReference fileReference, Task task)
    {
        boolean isFailed = !checkTaskSuccess(task, "Metadata error: " + filename);

        if (isFailed)
        {
            finishLoading(true);
        }
        else
        {
            long localSize = fullPath.exists() ? fullPath.length() : 0;
            StorageMetadata metadata = (StorageMetadata)task.getResult();
            long remoteSize = metadata.getSizeBytes();
            boolean matches = localSize == remoteSize;

            if (matches)
            {
                // This pair is net zero. It only runs the completion check before the file's own
                // count is released below.
                incrementPending();
                onLoadStepDone();
            }
            else
            {
                // The download gets its own count, released by onItemDownloaded. The call after
                // this branch releases the file's count.
                incrementPending();
                fileReference.getFile(fullPath)
                        .addOnCompleteListener(t -> onItemDownloaded(filename, t));
            }
        }

        onLoadStepDone();
    }

    private void onItemDownloaded(String filename, Task task)
    {
        if (!checkTaskSuccess(task, "Downloading item error: " + filename))
        {
            finishLoading(true);
            return;
        }

        onLoadStepDone();
    }

    /**
     * Flattens the node into one list: each child's key, then each of its field names and string
     * values. Example: a child "items" holding {"a":"x"} adds "items", "a", "x". The list is
     * cleared only after a successful read.
     */
    private void onDatabaseItemsLoaded(Task task)
    {
        if (!checkTaskSuccess(task, "databaseref child"))
        {
            finishLoading(true);
            return;
        }

        databaseItems.clear();
        DataSnapshot dataSnapshot = (DataSnapshot)task.getResult();

        for (DataSnapshot child : dataSnapshot.getChildren())
        {
            databaseItems.add(child.getKey());
            Map map = (Map)child.getValue();

            for (String key : (Set<String>)map.keySet())
            {
                String value = (String)map.get(key);
                databaseItems.add(key);
                databaseItems.add(value);
            }
        }

        onLoadStepDone();
    }

    private void onFirestoreItemsLoaded(Task task)
    {
        boolean isFailed = !checkTaskSuccess(task, "");

        if (isFailed)
        {
            finishLoading(true);
            return;
        }

        // Firestore items are replaced on each load, as database items are.
        firestoreItems.clear();
        DocumentSnapshot firestoreDoc = (DocumentSnapshot)task.getResult();

        // A missing document leaves the list empty and still counts as a finished step.
        if (firestoreDoc.exists())
        {
            Map<String, Object> firestoreMap = firestoreDoc.getData();

            for (String key : firestoreMap.keySet())
            {
                firestoreItems.add(key);
                Object value = firestoreMap.get(key);
                firestoreItems.add((String)value);
            }
        }

        onLoadStepDone();
    }

    private void onLoadStepDone()
    {
        finishLoading(false);
    }

    /**
     * Reaching zero without a failure reports success. A failure reports OnCatalogLoadingFailed at
     * once. Either outcome moves the count far from zero, so steps that finish later do not report
     * success.
     */
    private void finishLoading(boolean isFailed)
    {
        decrementPending();

        if (pendingTasks == 0 && !isFailed)
        {
            pendingTasks = Integer.MIN_VALUE;
            BigFishNativeBridge.HideLongOperationUI();
            BigFishNativeBridge.callGameFunction("OnCatalogLoadedFromFirebase");
        }
        else if (isFailed)
        {
            pendingTasks = Integer.MIN_VALUE;
            BigFishNativeBridge.HideLongOperationUI();
            logger.warning("Some errors when loading; using offline version");
            BigFishNativeBridge.callGameFunction("OnCatalogLoadingFailed");
        }
    }

    /**
     * Reads six settings from the game controller by key and copies each into a FirebaseConfig
     * field through its setter lambda. It then builds the options from those fields.
     */
    private static FirebaseOptions createFirebaseOptions()
    {
        FirebaseConfig config = new FirebaseConfig();

        HashMap<String, FluentStream.Consumer<String>> options = new HashMap<String, FluentStream
                .Consumer<String>>()
        {{
            put("Firebase_ApplicationId", value -> config.applicationId = value);
            put("Firebase_GcmSenderId", value -> config.gcmSenderId = value);
            put("Firebase_ApiKey", value -> config.apiKey = value);
            put("Firebase_ProjectId", value -> config.projectId = value);
            put("Firebase_DatabaseUrl", value -> config.databaseUrl = value);
            put("Firebase_StorageBucket", value -> config.storageBucket = value);
        }};

        GameController controller = BigFishNativeBridge.getController();

        for (String key : options.keySet())
        {
            String value = controller.getSetting(key);

            // Each setting is stored exactly as returned, without any check.
            options.get(key).apply(value);
        }

        return new FirebaseOptions.Builder()
                .setApplicationId(config.applicationId)
                .setGcmSenderId(config.gcmSenderId)
                .setApiKey(config.apiKey)
                .setStorageBucket(config.storageBucket)
                .setDatabaseUrl(config.databaseUrl)
                .setProjectId(config.projectId)
                .build();
    }
}
