/*
 * Checks the bridge's Firebase data paths against JSON and file data that data() writes before
 * start(): Realtime Database prices, the connection report, the games catalog with its storage
 * downloads, and this device's Firestore document. Each test calls a bridge method, runs idle(),
 * and then compares the recorded native calls with the values the getters return. Outcomes reach
 * the game only as named callbacks, so the tests assert the exact call list, which also shows that
 * no second or late success follows a failure.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class FirebaseDataTest extends AppTestBase {

    /**
     * The shared prefix of the connection report; each expected call appends the state text and a
     * closing parenthesis.
     */
    private static final String CONNECTION = "nativeGameAppCallFunctionWithString(ResponseDatabaseMessageInfoConnection, DATABASE :: FIREBASE : ";

    /**
     * Clearing the active network info makes the app see no connection, both for new requests and
     * for work that is still pending.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Catalog data: one storage file, a database with an Android section holding game g2 and an
     * empty second section, and a Firestore document keyed by this device's ANDROID_ID.
     */
    private void catalogData() throws Exception {
        data("Catalog/storage/Android/Banner.png", "12345");
        data("Catalog/database.json", "{\"Android\": {\"g2\": {\"name\": \"Friends 2\"}}, \"Huawei\": {}}");
        data("Catalog/firestore.json", "{\"Android\": {\"" + ANDROID_ID + "\": {\"friends\": \"level=12\"}}}");
    }

    @Test
    public void pricesLoadFromTheDefaultDatabase() throws Exception {
        data("default/database.json", "{\"hint_pack\": 40, \"big\": 5000000000, \"title\": \"free\"}");
        start();
        BigFishNativeBridge.Firebase_LoadF2PDatabasePrices();
        // The load has not run before idle(), so a known key still reads as 0 at this point.
        assertEquals(0, BigFishNativeBridge.Firebase_GetF2PPrice("hint_pack"));
        idle();
        assertEquals(Collections.singletonList("nativeGameAppCallFunction(OnPricesLoadedFromDatabase)"), calls());
        assertEquals(40, BigFishNativeBridge.Firebase_GetF2PPrice("hint_pack"));
        // 5000000000 does not fit in an int; the expected 705032704 is 5000000000 minus 2^32,
        // which is its low 32 bits.
        assertEquals(705032704, BigFishNativeBridge.Firebase_GetF2PPrice("big"));
        // A string value and a missing key both read as 0.
        assertEquals(0, BigFishNativeBridge.Firebase_GetF2PPrice("title"));
        assertEquals(0, BigFishNativeBridge.Firebase_GetF2PPrice("unlisted"));
        assertEquals("DATABASE :: FIREBASE : URL -> https://YOUR_PROJECT_ID.firebaseio.com",
                BigFishNativeBridge.Firebase_GetDatabaseMessageURL());
    }

    @Test
    public void connectionStateAndThePriceTable() throws Exception {
        data("default/database.json", "{\"hint_pack\": 40}");
        start();
        // The first request runs online and the second after going offline, and each one adds one
        // report to the calls, in order.
        BigFishNativeBridge.Firebase_RequestDatabaseMessageInfoConnection();
        idle();
        offline();
        BigFishNativeBridge.Firebase_RequestDatabaseMessageInfoConnection();
        idle();
        // Offline, the report states both problems: no connection and an error from the price
        // table.
        assertEquals(Arrays.asList(CONNECTION + "Connected. The price table exist)",
                CONNECTION + "Not connected, but the price table gave an error. Client is offline)"), calls());
    }

    @Test
    public void emptyPriceTable() throws Exception {
        // An empty JSON object still counts as connected, and the report says the price table is
        // empty.
        data("default/database.json", "{}");
        start();
        BigFishNativeBridge.Firebase_RequestDatabaseMessageInfoConnection();
        idle();
        assertEquals(Collections.singletonList(CONNECTION + "Connected, but the price table is empty)"), calls());
    }

    @Test
    public void catalogLoadsFilesEntriesAndThisDevicesDocument() throws Exception {
        catalogData();
        start();
        // The child count must be the same after loading, so whatever the load adds to the frame
        // layout is gone by the time it reports success.
        int children = activity.getFrameLayout().getChildCount();
        BigFishNativeBridge.Firestore_LoadGamesCatalog();
        idle();
        assertEquals(Collections.singletonList("nativeGameAppCallFunction(OnCatalogLoadedFromFirebase)"), calls());
        assertEquals(children, activity.getFrameLayout().getChildCount());
        // The storage file Banner.png is saved under downloads with a lower-case name.
        File banner = new File(app.getFilesDir(), "downloads/banner.png");
        assertEquals("12345", new String(Files.readAllBytes(banner.toPath())));
        // Catalog entries are flattened into one list of game id, field name and value, which
        // gives three elements for g2.
        assertEquals(3, BigFishNativeBridge.Firestore_GetGamesDataCount());
        assertEquals(Arrays.asList("g2", "name", "Friends 2"), Arrays.asList(BigFishNativeBridge.Firestore_GetGamesDataElement(0),
                BigFishNativeBridge.Firestore_GetGamesDataElement(1), BigFishNativeBridge.Firestore_GetGamesDataElement(2)));
        // The device's document is flattened the same way into key and value, so element 0 is
        // "friends" and element 1 is "level=12".
        assertEquals(2, BigFishNativeBridge.Firestore_GetUserDataCount());
        assertEquals("level=12", BigFishNativeBridge.Firestore_GetUserDataElement(1));

        // A local file of the remote size is not downloaded again.
        Files.write(banner.toPath(), "local".getBytes());
        BigFishNativeBridge.Firestore_LoadGamesCatalog();
        idle();
        assertEquals("local", new String(Files.readAllBytes(banner.toPath())));
        // The second load still reports success, and the user data is replaced rather than added
        // to, so it stays at two elements.
        assertEquals("nativeGameAppCallFunction(OnCatalogLoadedFromFirebase)", calls().get(1));
        assertEquals(2, BigFishNativeBridge.Firestore_GetUserDataCount());
    }

    @Test
    public void userDataIsMergedAndReadBack() throws Exception {
        catalogData();
        start();
        // The set is merged into the device's document, so after a reload the "friends" field
        // holds the new value and the count stays at two.
        BigFishNativeBridge.Firestore_SetUserData("level=13");
        idle();
        BigFishNativeBridge.Firestore_LoadGamesCatalog();
        idle();
        assertEquals(2, BigFishNativeBridge.Firestore_GetUserDataCount());
        assertEquals("friends", BigFishNativeBridge.Firestore_GetUserDataElement(0));
        assertEquals("level=13", BigFishNativeBridge.Firestore_GetUserDataElement(1));
    }

    @Test
    public void catalogFailsOffline() {
        start();
        offline();
        // Offline, the catalog load reports only the failure callback.
        BigFishNativeBridge.Firestore_LoadGamesCatalog();
        idle();
        assertEquals(Collections.singletonList("nativeGameAppCallFunction(OnCatalogLoadingFailed)"), calls());
    }

    @Test
    public void aFailedStepReportsFailureOnceAndNoSuccessAfter() throws Exception {
        catalogData();
        data("Catalog/storage/Android/second.png", "6789");
        // Malformed Firestore JSON makes that step fail while the two storage downloads still run.
        data("Catalog/firestore.json", "{not json");
        start();
        BigFishNativeBridge.Firestore_LoadGamesCatalog();
        idle();
        assertEquals(Collections.singletonList("nativeGameAppCallFunction(OnCatalogLoadingFailed)"), calls());
        // The failure still leaves just one child in the frame layout.
        assertEquals(1, activity.getFrameLayout().getChildCount());
        // The downloads that were under way still finish.
        assertTrue(new File(app.getFilesDir(), "downloads/second.png").exists());

        // Without files the failed Firestore step is the last to finish.
        calls().clear();
        // Deleting the files under the test folder leaves the storage step nothing to fetch.
        for (File file : new File(folder.getRoot(), "Catalog/storage/Android").listFiles()) {
            file.delete();
        }
        BigFishNativeBridge.Firestore_LoadGamesCatalog();
        idle();
        // Even when the failing step finishes last, the failure is reported exactly once.
        assertEquals(Collections.singletonList("nativeGameAppCallFunction(OnCatalogLoadingFailed)"), calls());
    }
}
