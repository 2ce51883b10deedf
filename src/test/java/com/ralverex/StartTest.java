/*
 * Robolectric tests that start the app and then check what BigFishNativeBridge reports: build
 * flags from the default settings, device queries, crash-log lines tagged with the current scene,
 * and console messages held back until start() has run. Most tests call start() first, because
 * every bridge answer they check is read after it; the device-id and emulator tests call the
 * helpers directly instead. Static fields such as Build.PRODUCT and the device-id cache are
 * overwritten through ReflectionHelpers, so each one is set right before the call that reads it.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import app.util.DeviceIdHelper;
import app.util.MiscHelper;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.crashmanager.CrashReporter;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends AppTestBase {

    @Test
    public void flagsComeFromTheShippedSettings() {
        // No setting() call comes before these checks, so every expected value is the one start()
        // gives with the default settings; script packing mode 0 and encrypted save files are part
        // of that default.
        start();
        assertEquals("OpenSLES", BigFishNativeBridge.AudioStreamFactory_GetAudioEngineName());
        assertFalse(BigFishNativeBridge.IsDebugDefined());
        assertFalse(BigFishNativeBridge.IsFullGame());
        assertFalse(BigFishNativeBridge.IsVersionHuawei() || BigFishNativeBridge.IsVersionSamsung()
                || BigFishNativeBridge.IsVersionF2P() || BigFishNativeBridge.IsVersionAmazon());
        assertFalse(BigFishNativeBridge.IsUseExternalWritableDirectory());
        assertTrue(BigFishNativeBridge.IsEnabledCryptedSavefiles());
        assertEquals(0, BigFishNativeBridge.GetScriptPackingMode());
    }

    @Test
    public void platformSettingChoosesTheVersion() throws Exception {
        start();
        // The platform is changed only after start(), so the test expects the bridge to read the
        // setting again on each query rather than keep the value it had at start.
        setting("Platform", "Huawei");
        assertTrue(BigFishNativeBridge.IsVersionHuawei());
        assertFalse(FriendsApplication.isDefaultPlatform());
    }

    @Test
    public void deviceQueries() {
        start();
        assertEquals("1.0.0 (1)", BigFishNativeBridge.GetGameVersion());
        // Both the 35 in the device string and the OS version assume the tests run at API level
        // 35.
        assertEquals("model=" + Build.MODEL + ";product=" + Build.PRODUCT + ";api=35", BigFishNativeBridge.GetDeviceInfo());
        assertTrue(BigFishNativeBridge.IsEnableSaveDocumentCorruptionCheck());
        assertEquals(35, BigFishNativeBridge.GetAndroidOSVersion());
        assertTrue(BigFishNativeBridge.GetMemoryUsageInKb() >= 0);
        assertFalse(BigFishNativeBridge.IsRunningOnGooglePlayGamesOnPC());
        // The feature is turned on without restarting, so the second query must check the package
        // manager again rather than reuse the first answer.
        shadowOf(app.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertTrue(BigFishNativeBridge.IsRunningOnGooglePlayGamesOnPC());
    }

    @Test
    public void crashReportsGoToTheCrashLogWithTheScene() {
        start();
        BigFishNativeBridge.PlayField_SetCurrentSceneName("Level3");
        // The scene name is set before the report is made, so both expected log lines carry
        // scene=Level3.
        idle();
        BigFishNativeBridge.AppCenter_SendReport("lua_error", "player.x");
        BigFishNativeBridge.SaveJavaDummyException();
        idle();
        String log = CrashReporter.readLog();
        assertTrue(log, log.contains("[scene=Level3] lua_error: player.x"));
        // SaveJavaDummyException is expected to add a LUA CRASH line tagged with the same scene as
        // the report before it.
        assertTrue(log, log.contains("[scene=Level3] LUA CRASH"));
    }

    @Test
    public void consoleMessagesWaitForTheEngine() {
        // Logged before start(), the message is held back: no call is recorded until start() and
        // idle() have run, and it then arrives as nativeLogToConsole.
        BigFishNativeBridge.logToConsole("early", true);
        assertTrue(calls().isEmpty());
        start();
        idle();
        assertEquals(Arrays.asList("nativeLogToConsole(early)"), calls());
        // After start the same call is recorded as nativeLogToConsoleOnly, and it comes second in
        // the list, after the held-back early message.
        BigFishNativeBridge.logToConsole("later", true);
        idle();
        assertEquals("nativeLogToConsoleOnly(later)", calls().get(1));
    }

    @Test
    public void startLogsTheDeviceAndMayBuildTheAssetFolders() throws Exception {
        start();
        assertTrue(logged("MiscHelper", "isEmulator=false"));
        // With the default settings no assets_original tree exists after start; setting
        // UseExternalWritableDirectory to true and starting again creates its user and lang
        // folders.
        File tree = new File(app.getExternalFilesDir(null), "assets_original");
        assertFalse(tree.exists());

        setting("UseExternalWritableDirectory", "true");
        start();
        assertTrue(new File(tree, "user").isDirectory());
        assertTrue(new File(tree, "lang").isDirectory());
    }

    @Test
    public void storedDeviceIdIsReused() {
        String first = DeviceIdHelper.getDeviceId(app);
        // Clearing the static cache makes getDeviceId look up the id again; getting the same value
        // back shows it was also stored outside that field.
        ReflectionHelpers.setStaticField(DeviceIdHelper.class, "deviceId", null);
        assertEquals(first, DeviceIdHelper.getDeviceId(app));
        assertNotEquals("", first);
    }

    @Test
    public void emulatorIsToldByTheProductName() {
        // Every product listed here must count as an emulator. In the next loop, sdkless shows the
        // check is not a plain prefix match on sdk, and a null product must give false without
        // throwing.
        for (String product : new String[]{"sdk", "sdk_gphone64_x86_64", "google_sdk", "vbox86p"}) {
            ReflectionHelpers.setStaticField(Build.class, "PRODUCT", product);
            assertTrue(product, MiscHelper.isEmulator());
        }

        for (String product : new String[]{"oriole", "sdkless", null}) {
            ReflectionHelpers.setStaticField(Build.class, "PRODUCT", product);
            assertFalse(product, MiscHelper.isEmulator());
        }
    }
}
