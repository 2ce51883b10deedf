/*
 * Holds the process-wide Application and exposes the game's build flags. Every flag is read again
 * on each call from the settings, through GameControllerProvider's controller. Flags go through
 * Boolean.parseBoolean, so anything other than "true" in any letter case reads as false, and so
 * does a missing key. The static getters need onCreate to have stored the instance first.
 */
package com.ralverex;

import android.app.Application;
import android.content.Context;

import game.GameControllerProvider;

import com.google.firebase.FirebaseApp;

/**
 * The game's Application: its build flags and platform come from the game settings.
 */
public class FriendsApplication extends Application {

    /**
     * Set in onCreate. getContext, useCustomStorage and getCustomStoragePath all use it, so they
     * only work after the Application has been created.
     */
    private static FriendsApplication instance;

    public static FriendsApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registers the default Firebase app.
        FirebaseApp.getApps(this);
    }

    private static String setting(String key) {
        return GameControllerProvider.getController().getSetting(key);
    }

    private static boolean flag(String key) {
        return Boolean.parseBoolean(setting(key));
    }

    public String getAudioEngineName() {
        return setting("AudioEngineName");
    }

    public boolean isDebugDefined() {
        return flag("DebugDefined");
    }

    public boolean isFullGame() {
        return flag("FullGame");
    }

    public boolean isVersionF2P() {
        return flag("VersionF2P");
    }

    public boolean isUseExternalWritableDirectory() {
        return flag("UseExternalWritableDirectory");
    }

    public boolean isEnabledCryptedSavefiles() {
        return flag("EnabledCryptedSavefiles");
    }

    /**
     * A missing or non-numeric setting gives mode 0: both "" and "two" return 0, while "2" returns
     * 2.
     */
    public int getScriptPackingMode() {
        try {
            return Integer.parseInt(setting("ScriptPackingMode"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getPlatformName() {
        String platform = setting("Platform");
        // getSetting returns "" for a missing key, so an unset Platform means "Android".
        return platform.isEmpty() ? "Android" : platform;
    }

    public static boolean isDefaultPlatform() {
        // An explicit Platform=Android counts as default, the same as leaving it unset.
        return getPlatformName().equals("Android");
    }

    public boolean isVersionHuawei() {
        return getPlatformName().equals("Huawei");
    }

    public boolean isVersionSamsung() {
        return getPlatformName().equals("Samsung");
    }

    public boolean isVersionAmazon() {
        return getPlatformName().equals("Amazon");
    }

    public static boolean useCustomStorage() {
        return instance.isUseExternalWritableDirectory();
    }

    public static String getCustomStoragePath() {
        return getContext().getExternalFilesDir(null).getAbsolutePath();
    }
}
