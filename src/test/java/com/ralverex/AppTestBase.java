package com.ralverex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.NativeGame;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the device does, with fresh process-wide state, and plays the native game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Written into secure settings so code reading ANDROID_ID sees the same value in every test.
     */
    public static final String ANDROID_ID = "a1b2c3d4e5f60718";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Application app;
    protected FriendsActivity activity;

    @Before
    public void resetProcess() throws Exception {
        // Robolectric keeps static state between tests; a new process would not.
        for (String field : new String[]{
                "com.ralverex.firebase.FirebaseAuthControllerProvider.cachedController",
                "com.ralverex.firebase.FirebaseF2PPricesProvider.cachedController",
                "com.ralverex.firebase.FirestoreCatalogProvider.cachedController",
                "game.PurchaseManager.instance", "game.GameController.settings",
                "com.google.firebase.FirebaseApp.apps",
                "com.android.billingclient.api.PlayStoreStandIn.paidProducts",
                "com.android.billingclient.api.PlayStoreStandIn.owned", "com.facebook.AccessToken.current",
                "org.cocos2dx.lib.NativeGame.calls", "org.cocos2dx.lib.Cocos2dxHelper.startedActivity",
                "com.ralverex.bigfish.BigFishNativeBridge.pendingCalls"}) {
            // Each entry splits at its last dot into class and field, so
            // game.PurchaseManager.instance gives class game.PurchaseManager and field instance.
            int dot = field.lastIndexOf('.');
            Field f = Class.forName(field.substring(0, dot)).getDeclaredField(field.substring(dot + 1));
            f.setAccessible(true);
            // Instance fields such as settings are reset on the controller the bridge returns;
            // static fields need no owner.
            Object owner = java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : BigFishNativeBridge.getController();
            Object value = f.get(owner);

            // Static collections and maps are emptied in place, keeping the object their class
            // created; every other field, instance ones included, becomes null.
            if (owner == null && value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (owner == null && value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                f.set(owner, null);
            }
        }

        app = RuntimeEnvironment.getApplication();
        FirebaseApp.getApps(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // The same temporary root that data() writes under.
        System.setProperty("firebase.stub.dir", folder.getRoot().getAbsolutePath());
    }

    /**
     * Starts the manifest's launcher activity.
     */
    protected FriendsActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The intent comes from the manifest's launcher entry; setup drives the activity to a
        // resumed, visible state.
        activity = (FriendsActivity) Robolectric.buildActivity(FriendsActivity.class, launch).setup().get();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the queued work, answering each activity started for a result with that result code.
     */
    protected void idleAnswering(int resultCode) {
        idle();
        ShadowActivity shadow = shadowOf(activity);

        // Loops until no result request remains, idling after each answer so requests it triggers
        // are also answered.
        for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            // RESULT_OK comes with an empty data intent, any other code with null data.
            shadow.receiveResult(started.intent, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
            idle();
        }
    }

    protected static List<String> calls() {
        // Returns the live list, so later calls show up in it; the reset empties it before each
        // test.
        return NativeGame.calls;
    }

    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    protected void data(String path, String content) throws Exception {
        // Paths are relative to the temporary folder; parent directories are created and an
        // existing file is overwritten.
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    protected static String setting(String key, String value) throws Exception {
        // The reset nulled settings; this discarded read runs first so the field holds a
        // Properties object before it is changed.
        BigFishNativeBridge.getController().getSetting(key);
        Field f = game.GameController.class.getDeclaredField("settings");
        f.setAccessible(true);
        ((java.util.Properties) f.get(BigFishNativeBridge.getController())).setProperty(key, value);
        return value;
    }
}
